/*
 * A NodeHandle subclass that keeps its own long id, which getCPtr returns and equals compares,
 * plus a device type, a login user and password, and an IntegerBox session handle. The box is
 * created once in the constructor and never replaced.
 */
package com.ti.et.navnetcommproxy;

import com.ti.eps.navnet.IntegerBox;
import com.ti.eps.navnet.NodeHandle;

/**
 * NodeHandle initilly is holding PTR
 *
 */
public class DummyNodeHandle extends NodeHandle {
	private static final long serialVersionUID = 1L;
	private long dummyId;
	private IntegerBox sessionHandle;
	
	public IntegerBox getSessionHandle() {
		return sessionHandle;
	}

	public void setSessionHandle(int value) {
		// Writes into the existing box instead of assigning a new one, so a reference obtained
		// earlier from getSessionHandle sees the new value.
		sessionHandle.setValue(value);
	}
	private int deviceType;

	public DummyNodeHandle(){
		loginUser = null;
		loginPass = null;
		sessionHandle = new IntegerBox();
	}
	
	@Override
	public long getCPtr(){
		return dummyId;
	}

	public void setCPtr(long id){
		dummyId = id;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int type) {
		deviceType = type;
	}

	private String loginUser;

	public void setLoginUser(String loginUser)	{
		this.loginUser = loginUser;
	}

	public String getLoginUser() {
		return loginUser;
	}

	private String loginPass;

	public void setPassUser(String loginPass) {
		this.loginPass = loginPass;
	}

	public String getPassUser()	{
		return loginPass;
	}

	@Override
	public boolean equals(Object obj) {
		// Two handles are equal only when both are DummyNodeHandle instances with the same id;
		// user, password, type and session are not compared.
		return obj instanceof DummyNodeHandle && this.dummyId == ((DummyNodeHandle)obj).dummyId;
	}
	
	
}

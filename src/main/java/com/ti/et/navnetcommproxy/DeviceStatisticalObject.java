/*
 * Keeps per-device counts of connections, disconnections, logins and connection and login
 * failures, tied to the node ID given at construction. The counts change only through
 * registerEvent, which turns each integer event code into one increment, and the getters read them
 * back.
 */
package com.ti.et.navnetcommproxy;

import com.ti.et.education.commproxy.INodeID;
import com.ti.et.education.commproxy.IStatisticalObject;

public class DeviceStatisticalObject implements IStatisticalObject {

	private INodeID deviceId;
	private int connections = 0;
	private int disconnections = 0;
	private int logins = 0;
	private int connectionFail = 0;
	private int loginFail = 0;
	
	public DeviceStatisticalObject(INodeID deviceId) {
		super();
		this.deviceId = deviceId;
	}

	@Override
	public int getConnections() {		
		return connections;
	}

	@Override
	public int getDisconnections() {		
		return disconnections;
	}

	@Override
	public int getLogins() {		
		return logins;
	}

	@Override
	public int getConnectionFails() {		
		return connectionFail;
	}

	@Override
	public int getLoginFails() {		
		return loginFail;
	}

	@Override
	public INodeID getNodeId() {		
		return deviceId;
	}


	/**
	 * Event codes: 1 connection, 2 disconnection, 3 login,
	 * 4 connection failure, 5 login failure.
	 */
	@Override
	public void registerEvent(int event) {
		// Any code outside 1 to 5 falls to the default branch and changes no counter, so each call
		// adds one to at most one counter; the int fields have no synchronization.
		switch (event) {
		case 3:
			logins++;
			break;
		case 5:
			loginFail++;
			break;
		case 4:
			connectionFail++;
			break;
		case 1:
			connections++;
			break;
		case 2:
			disconnections++;
			break;
		default:
			break;
		}

	}

}

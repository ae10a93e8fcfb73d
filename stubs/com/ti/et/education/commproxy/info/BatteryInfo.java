/*
 * Stand-in for the comm-proxy framework's BatteryInfo: a handheld's battery state.
 */
package com.ti.et.education.commproxy.info;

import java.io.Serializable;

public class BatteryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int charging;
	private int rechargeableBatteryCapacity;
	private int rechargeableBatteryCharging;
	private int batteryLevel;

	/** @return the charging flag */
	public int getCharging() {
		return charging;
	}

	/** @param charging the charging flag */
	public void setCharging(final int charging) {
		this.charging = charging;
	}

	/** @return the rechargeable battery's capacity */
	public int getRechargeableBatteryCapacity() {
		return rechargeableBatteryCapacity;
	}

	/** @param rechargeableBatteryCapacity the rechargeable battery's capacity */
	public void setRechargeableBatteryCapacity(final int rechargeableBatteryCapacity) {
		this.rechargeableBatteryCapacity = rechargeableBatteryCapacity;
	}

	/** @return the rechargeable battery's charging flag */
	public int getRechargeableBatteryCharging() {
		return rechargeableBatteryCharging;
	}

	/** @param rechargeableBatteryCharging the rechargeable battery's charging flag */
	public void setRechargeableBatteryCharging(final int rechargeableBatteryCharging) {
		this.rechargeableBatteryCharging = rechargeableBatteryCharging;
	}

	/** @return the battery level */
	public int getBatteryLevel() {
		return batteryLevel;
	}

	/** @param batteryLevel the battery level */
	public void setBatteryLevel(final int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}
}

/*
 * Serializable rule limiting connections by IP address, MAC address and a start and end time, with
 * an allow flag and an int limit type. All members are plain accessors that parse and validate
 * nothing.
 */
package com.norrolix.manager.model;

import java.io.Serializable;

public class ConnectionLimit implements Serializable
{

	private String ip;
	/**
	 * Start and end are Strings, so no parsing or ordering check happens here. The raw_ pair is
	 * stored separately, and no setter keeps the two pairs in step.
	 */
	private String dt_start;
	private String dt_end;

	private String raw_dt_start;
	private String raw_dt_end;

	/**
	 * allow and limitType both start in the allowing state, but they are independent fields and
	 * setting one does not change the other.
	 */
	private boolean allow = true;
	public static int LIMIT_TYPE_NOT_ALLOW = 0;
	public static int LIMIT_TYPE_ALLOW = 1;
	/**
	 * The default is copied from LIMIT_TYPE_ALLOW (1) when the object is created; setLimitType
	 * accepts any int, not only 0 or 1.
	 */
	private int limitType = LIMIT_TYPE_ALLOW;
	private String mac;

	public int getLimitType()
	{
		return limitType;
	}

	public void setLimitType(int limitType)
	{
		this.limitType = limitType;
	}

	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public String getDt_start()
	{
		return dt_start;
	}

	public void setDt_start(String dt_start)
	{
		this.dt_start = dt_start;
	}

	public String getDt_end()
	{
		return dt_end;
	}

	public void setDt_end(String dt_end)
	{
		this.dt_end = dt_end;
	}

	public String getRaw_dt_start()
	{
		return raw_dt_start;
	}

	public void setRaw_dt_start(String raw_dt_start)
	{
		this.raw_dt_start = raw_dt_start;
	}

	public String getRaw_dt_end()
	{
		return raw_dt_end;
	}

	public void setRaw_dt_end(String raw_dt_end)
	{
		this.raw_dt_end = raw_dt_end;
	}

	public boolean isAllow()
	{
		return allow;
	}

	public void setAllow(boolean allow)
	{
		this.allow = allow;
	}

	public void setMac(String mac)
	{
		this.mac = mac;
	}

	public String getMac()
	{
		return mac;
	}

}

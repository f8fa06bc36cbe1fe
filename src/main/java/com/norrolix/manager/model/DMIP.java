/*
 * Holds a dotted four-part IPv4 address in which any part may be "*". contains tests whether
 * another address matches this one as a pattern.
 */
package com.norrolix.manager.model;

class DMIP{
	String ip;
	int[] ipList = new int[4];

	public DMIP(String ip){
		this.ip = ip;
		splitIp();
	}
	
	/**
	 * Input with fewer than four dot-separated parts throws ArrayIndexOutOfBoundsException; a part
	 * that is neither "*" nor an integer throws NumberFormatException; parts after the fourth are
	 * ignored.
	 */
	public void splitIp(){
		String[] tempStr = ip.split("\\.");
		for(int i = 0; i < 4; i++){
			String str = tempStr[i];
			// "*" is stored as -1, which contains treats as matching any value.
			if(str.equals("*"))
				ipList[i] = -1;
			else
				ipList[i] = Integer.parseInt(str);
		}
	}
	
	public boolean contains(DMIP dmIP){
		if(ipList[0] != -1 && ipList[0] != dmIP.getIpList()[0])return false;
		if(ipList[1] != -1 && ipList[1] != dmIP.getIpList()[1])return false;
		if(ipList[2] != -1 && ipList[2] != dmIP.getIpList()[2])return false;
		if(ipList[3] != -1 && ipList[3] != dmIP.getIpList()[3])return false;
		return true;
	}

	public String toString(){
		return ip;
	}
	/**
	 * @return the ipList
	 */
	public int[] getIpList() {
		return ipList;
	}

	/**
	 * @param ipList the ipList to set
	 */
	public void setIpList(int[] ipList) {
		this.ipList = ipList;
	}
}

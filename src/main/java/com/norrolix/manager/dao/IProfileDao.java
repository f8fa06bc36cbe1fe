/*
 * Declares data access for database profiles: listing and paging them, reading their DDL, names
 * and resource limits, and creating, modifying or dropping them. Each change method is paired with
 * a build method that returns its DDL text.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Profile;

import java.util.List;

public interface IProfileDao {
	public List<Profile> getProfiles();
	public List<Profile> getProfiles(String keyword,boolean isFullMatch,boolean isPartMatch,long startRow,long endRow,OrderByObject orderByObject);
	/**
	 * Shares the filter parameters of the paged getProfiles, without the row window and ordering.
	 */
	public int getProfilesCount(String keyword,boolean isFullMatch,boolean isPartMatch);
	public List<String> getProfileNames();
	public String getProfileDDL(Profile profile);
	public void createProfile(Profile profile);
	public void modifyProfile(Profile newProfile,Profile oldProfile);
	public void dropProfile(Profile profile,boolean ifCascade);
	public String buildCreateProfileDDL(Profile profile);
	public String buildModifyProfileDDL(Profile profile,Profile oldProfile);
	public String buildDropProfileDDL(Profile profile,boolean ifCascade);
	public List<String[]> getProfileResourceLimit(Profile profile);
}

/*
 * Holds a resource and password profile of sixteen limit values, such as sessions per user,
 * connect times, CPU and read limits, memory space, failed login attempts, and password life,
 * reuse, lock and grace times. Each limit is kept as a string, so it can hold a number, the
 * UNLIMITED or DEFAULT keyword, or the empty PROFILE_UNSET value that every field starts with. The
 * DEFAULT_ constants give default figures for fourteen of the limits, but they are not applied to
 * the fields here. reset copies all sixteen limits from another Profile after the base reset.
 */
package com.norrolix.manager.model;

public class Profile extends DatabaseObject{
    private static final long serialVersionUID = 6888326175550520415L;
    //创建属性表达式的类型。其中：
    //PROFILE_DEFAULT：DEFAULT
    //PROFILE_UNLIMITED：UNLIMITED

    public static final String PROFILE_UNLIMITED = "UNLIMITED";
    /**
     * Keyword strings for limit values; PROFILE_UNLIMITED_TEXT is the text 0, and PROFILE_UNSET
     * equals the empty string that each limit field starts as.
     */
    public static final String PROFILE_DEFAULT = "DEFAULT";
    public static final String PROFILE_UNLIMITED_TEXT = "0";
    public static final String PROFILE_UNSET = "";
    
    /**
     * These defaults are static but not final, so any code may reassign them, and the new value is
     * then seen everywhere in the process. There is no default for globalSessionPerUser or
     * inactiveAccountTime. Most defaults are 0; failed login attempts default to 3, lock time to 1
     * and grace time to 10.
     */
    public static String DEFAULT_SESSION_PER_USER = "0";
    public static String DEFAULT_CONNECT_IDLE_TIME = "0";
    public static String DEFAULT_CONNECT_TIME = "0";
    public static String DEFAULT_CPU_PER_CALL = "0";
    public static String DEFAULT_CPU_PER_SESSION = "0";
    public static String DEFAULT_MEM_SPACE = "0";
    public static String DEFAULT_READ_PER_CALL = "0";
    public static String DEFAULT_READ_PER_SESSION = "0";
    public static String DEFAULT_FAILED_LOGIN_ATTEMPS = "3";
    public static String DEFAULT_PASSWORD_LIFE_TIME = "0";
    public static String DEFAULT_PASSWORD_REUSE_TIME = "0";
    public static String DEFAULT_PASSWORD_REUSE_MAX = "0";
    public static String DEFAULT_PASSWORD_LOCK_TIME = "1";
    public static String DEFAULT_PASSWORD_GRACE_TIME = "10";
    
    /**
     * Every limit starts empty, matching PROFILE_UNSET, instead of taking the DEFAULT_ figures, so
     * a new Profile holds no limits until they are set.
     */
    private String sessionPerUser = "";
    //用户拥有的初始会话数。其中PROFILE_DEFAULT指缺省值。
    private String globalSessionPerUser = "";
    //连接系统的空闲时间(分钟)。
 
    private String connectIdleTime = "";
    
    //连接系统的时间。它表示... [分钟]
    private String connectTime = "";
    
    //非活动账号可以存在的时间，单位为天
    private String inactiveAccountTime = "";
    
    /**
     * CPU limits per call and per session, stored as text like every other limit.
     */
    private String cpuPerCall = "";
    
    private String cpuPerSession = "";
    
    //分配给事务的内存空间
  
    private String memSpace = "";
    
    /**
     * Read limits per call and per session, also stored as text.
     */
    private String readPerCall = "";
    
    private String readPerSession = "";
    
    //表示允许登录到系统的失败次数。
    private String failedLoginAttemps = "";
    
    //限制口令的有效期，经过PASSWORD_LIFE_TIME表达式的天数后，口令过期。
    private String passwordLifeTime = "";
    
    //口令在可以被再次使用之前必须经过的时间,也就是说在口令在...内口令不能被重用。
    private String passwordReuseTime = "";
    
    //口令可以被再次使用之前必须改变的次数
    private String passwordReuseMax = "";
    
    //被锁的账号自动解锁的天数。
    private String passwordLockTime = "";
    
    //口令过期后宽限的天数。在宽限期内用户可继续登录到系统。
    private String passwordGraceTime = "";
    
    public String getSessionPerUser()
    {
        return sessionPerUser;
    }

    public void setSessionPerUser(String sessionPerUser)
    {
        this.sessionPerUser = sessionPerUser;
    }

    public String getGlobalSessionPerUser()
    {
        return globalSessionPerUser;
    }

    public void setGlobalSessionPerUser(String globalSessionPerUser)
    {
        this.globalSessionPerUser = globalSessionPerUser;
    }

    public String getConnectIdleTime()
    {
        return connectIdleTime;
    }

    public void setConnectIdleTime(String connectIdleTime)
    {
        this.connectIdleTime = connectIdleTime;
    }

    public String getConnectTime()
    {
        return connectTime;
    }

    public void setConnectTime(String connectTime)
    {
        this.connectTime = connectTime;
    }

    public String getInactiveAccountTime()
    {
        return inactiveAccountTime;
    }

    public void setInactiveAccountTime(String inactiveAccountTime)
    {
        this.inactiveAccountTime = inactiveAccountTime;
    }

    public String getCpuPerCall()
    {
        return cpuPerCall;
    }

    public void setCpuPerCall(String cpuPerCall)
    {
        this.cpuPerCall = cpuPerCall;
    }

    public String getCpuPerSession()
    {
        return cpuPerSession;
    }

    public void setCpuPerSession(String cpuPerSession)
    {
        this.cpuPerSession = cpuPerSession;
    }

    public String getMemSpace()
    {
        return memSpace;
    }

    public void setMemSpace(String memSpace)
    {
        this.memSpace = memSpace;
    }

    public String getReadPerCall()
    {
        return readPerCall;
    }

    public void setReadPerCall(String readPerCall)
    {
        this.readPerCall = readPerCall;
    }

    public String getReadPerSession()
    {
        return readPerSession;
    }

    public void setReadPerSession(String readPerSession)
    {
        this.readPerSession = readPerSession;
    }

    public String getFailedLoginAttemps()
    {
        return failedLoginAttemps;
    }

    public void setFailedLoginAttemps(String failedLoginAttemps)
    {
        this.failedLoginAttemps = failedLoginAttemps;
    }

    public String getPasswordLifeTime()
    {
        return passwordLifeTime;
    }

    public void setPasswordLifeTime(String passwordLifeTime)
    {
        this.passwordLifeTime = passwordLifeTime;
    }

    public String getPasswordReuseTime()
    {
        return passwordReuseTime;
    }

    public void setPasswordReuseTime(String passwordReuseTime)
    {
        this.passwordReuseTime = passwordReuseTime;
    }

    public String getPasswordReuseMax()
    {
        return passwordReuseMax;
    }

    public void setPasswordReuseMax(String passwordReuseMax)
    {
        this.passwordReuseMax = passwordReuseMax;
    }

    public String getPasswordLockTime()
    {
        return passwordLockTime;
    }

    public void setPasswordLockTime(String passwordLockTime)
    {
        this.passwordLockTime = passwordLockTime;
    }

    public String getPasswordGraceTime()
    {
        return passwordGraceTime;
    }

    public void setPasswordGraceTime(String passwordGraceTime)
    {
        this.passwordGraceTime = passwordGraceTime;
    }

    @Override
    public void reset(DatabaseObject dbobj)
    {
        // The base reset runs first, then the cast, which requires a Profile. Each of the sixteen
        // limits is taken through its getter; because the values are immutable strings, later
        // changes to the source cannot alter these copies.
        super.reset(dbobj);
        Profile profile = (Profile)dbobj;
        this.sessionPerUser = profile.getSessionPerUser();
        this.globalSessionPerUser = profile.getGlobalSessionPerUser();
        this.connectIdleTime = profile.getConnectIdleTime();
        this.connectTime = profile.getConnectTime();
        this.inactiveAccountTime = profile.getInactiveAccountTime();
        this.cpuPerCall = profile.getCpuPerCall();
        this.cpuPerSession = profile.getCpuPerSession();
        this.memSpace = profile.getMemSpace();
        this.readPerCall = profile.getReadPerCall();
        this.readPerSession = profile.getReadPerSession();
        this.failedLoginAttemps = profile.getFailedLoginAttemps();
        this.passwordLifeTime = profile.getPasswordLifeTime();
        this.passwordReuseTime = profile.getPasswordReuseTime();
        this.passwordReuseMax = profile.getPasswordReuseMax();
        this.passwordLockTime = profile.getPasswordLockTime();
        this.passwordGraceTime = profile.getPasswordGraceTime();
    }
}

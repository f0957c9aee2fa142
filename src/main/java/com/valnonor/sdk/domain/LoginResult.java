/*
 * Login reply with public fields. ValnonorSDKManager.login copies it into ValnonorSDKAppService
 * only when code is 1.
 */
package com.valnonor.sdk.domain;

public class LoginResult {
    public int code;
    public String msg;
    public String username;
    public String trumpetusername;
    public String service_qq;
    public String service_wx;
    public String service_wx1;
    public String service_tel;
    public String nrz;
    public String frz;
    public String lmit;
    public int isreal;
}

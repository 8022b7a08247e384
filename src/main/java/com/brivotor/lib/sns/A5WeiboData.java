/*
 * Holds the string fields of a Weibo authorization-code token exchange, from the app credentials
 * and code to the returned access token, expiry and openid.
 */
package com.brivotor.lib.sns;

public class A5WeiboData 
{
	/*Weibo AppKey*/
	public String client_id 	 = "";
	public String client_secret  = "";
	/**
	 * Defaults to the authorization-code grant, while the other fields start empty.
	 */
	public String grant_type 	 = "authorization_code";
	public String code 			 = "";
	public String redirect_uri 	 = "";
	public String access_token	 = "";
	public String expires_in 	 = "";
	public String openid 		 = "";
	
	/**
	 * Each setter stores an empty string for null, so values set this way never read back as null;
	 * the fields are public, though, so direct assignment can still put null in them.
	 */
	public void setAccess_token(String access_token) {
		if(access_token==null){
			this.access_token = "";
		} else {
			this.access_token = access_token;
		}
	}

	public void setClient_id(String client_id) {
		if(client_id==null){
			this.client_id = "";
		} else {
			this.client_id = client_id;
		}
	}

	public void setClient_secret(String client_secret) {
		if(client_secret==null){
			this.client_secret = "";
		} else {
			this.client_secret = client_secret;
		}
	}
	
	public void setCode(String code) {
		if(code==null){
			this.code = "";
		} else {
			this.code = code;
		}
	}
	
	public void setExpires_in(String expires_in) {
		if(expires_in==null){
			this.expires_in = "";
		} else {
			this.expires_in = expires_in;
		}
	}
	
	
	/**
	 * Passing null here replaces the default grant with an empty string rather than keeping it.
	 */
	public void setGrant_type(String grant_type) {
		if(grant_type==null){
			this.grant_type = "";
		} else {
			this.grant_type = grant_type;
		}
	}
	
	public void setOpenid(String openid) {
		if(openid==null){
			this.openid = "";
		} else {
			this.openid = openid;
		}
	}
	
	public void setRedirect_uri(String redirect_uri) {
		if(redirect_uri==null){
			this.redirect_uri = "";
		} else {
			this.redirect_uri = redirect_uri;
		}
	}
	
	/**
	 * Lists all eight fields in declaration order, client_secret and access_token included.
	 */
	@Override
	public String toString() {
		return "A5WeiboData [client_id=" + client_id + ", client_secret="
				+ client_secret + ", grant_type=" + grant_type + ", code="
				+ code + ", redirect_uri=" + redirect_uri + ", access_token="
				+ access_token + ", expires_in=" + expires_in + ", openid="
				+ openid + "]";
	}
	
}

// Stand-in for the BS2 client's credentials callback (com.yy.yycloud.bs2.auth), which no registry
// serves: the app hands out the session token an upload of bucket/key is signed with.
package com.yy.yycloud.bs2.auth;

import com.yy.yycloud.bs2.BS2ClientException;

public interface BS2SessionCredentials {
    String getSessionToken(String bucket, String key, String desc) throws BS2ClientException;
}

// Stand-in for the BS2 cloud-storage client's error (com.yy.yycloud.bs2), which no registry serves.
package com.yy.yycloud.bs2;

public class BS2ClientException extends Exception {
    public BS2ClientException(String message) {
        super(message);
    }
}

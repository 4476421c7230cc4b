// Stand-in for the BS2 client's DNS resolver (com.yy.yycloud.bs2.dns), which no registry serves:
// the upload host is resolved by the JVM as usual.
package com.yy.yycloud.bs2.dns;

public class SmartDnsResolver {
}

// Stand-in for the BS2 client's resumable-transfer state (com.yy.yycloud.bs2.transfer).
package com.yy.yycloud.bs2.transfer;

public class PersistableTransfer {
}

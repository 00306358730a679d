// Stand-in for the chat SDK's (com.easemob) exception for "no network connection".
package com.easemob.exceptions;

public class EMNetworkUnconnectedException extends Exception {
}

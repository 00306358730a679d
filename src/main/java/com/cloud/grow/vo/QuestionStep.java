/*
 * Five integer step codes, A through C2, valued one to five in order.
 */
package com.cloud.grow.vo;

public class QuestionStep {
    final public static  int A=0x01;
    final public static  int B1=0x02;
    final public static  int B2=0x03;
    final public static  int C1=0x04;
    final public static  int C2=0x05;
}

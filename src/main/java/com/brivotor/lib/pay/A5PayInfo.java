package com.brivotor.lib.pay;

/**
 * Details of a fee; no channel fills it yet.
 */
public class A5PayInfo {
}

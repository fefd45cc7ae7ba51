/*
 * Empty final class; WXNl_2's nested JMIl_2 interface shadows this name inside WXNl_2.
 */
package com.bykv.vk.openvk.sg.sg.qlc.qvw;

public final class JMIl_2 {
}

/*
 * 个推推送 SDK 的替身（stand-in）：命令回执消息，本应用不读取其内容。
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}

package com.ch999.topic.model;

/** A shop's other data, as the shop view receives it. */
public class ShopOtherDataBean {
}

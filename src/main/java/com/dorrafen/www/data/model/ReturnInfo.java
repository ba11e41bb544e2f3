package com.dorrafen.www.data.model;

import java.io.Serializable;

/**
 * 额度查询的一条结果
 */
public class ReturnInfo implements Serializable {
}

package com.valvato.wzhouhui.modelHome.bean;

//icons图标
public class BeanHeadIcons extends BeanHeadLinks {
}

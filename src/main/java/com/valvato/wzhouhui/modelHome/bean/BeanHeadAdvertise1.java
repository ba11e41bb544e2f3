package com.valvato.wzhouhui.modelHome.bean;

//广告位1
public class BeanHeadAdvertise1 extends BeanHeadLinks {
}

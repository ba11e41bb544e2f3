package com.valvato.wzhouhui.modelHome.bean;

//广告位2
public class BeanHeadAdvertise2 extends BeanHeadLinks {
}

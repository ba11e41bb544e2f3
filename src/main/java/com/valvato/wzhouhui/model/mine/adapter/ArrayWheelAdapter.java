package com.valvato.wzhouhui.model.mine.adapter;

public class ArrayWheelAdapter {
}

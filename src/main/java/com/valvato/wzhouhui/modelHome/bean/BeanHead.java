/*
 * Holds the home page header data as one serializable object with a field for each section, each
 * reached through a plain getter and setter pair. Callers fill whichever sections they received,
 * then call hasData to learn whether anything is present before showing the header.
 */
package com.valvato.wzhouhui.modelHome.bean;

import java.io.Serializable;

public class BeanHead implements Serializable {
	/**
	 * Flash-sale section, as labelled on its getter. Like every other section, it stays null until
	 * its setter is called.
	 */
	private  BeanHeadAct beanHeadAct;
	private  BeanHeadAdvertise3 beanHeadAdvertise3; 	//广告位3
	private  BeanHeadAdvertise1 beanHeadAdvertise1; 	//广告位1
	private  BeanHeadAdvertise2 beanHeadAdvertise2; 	//广告位2
	private  BeanHeadBanner beanHeadBanner;		//banner
	private  BeanHeadIcons beanHeadIcons;		//icons
	private  BeanHeadPromp beanHeadPromp;		//每日推荐
	private  BeanHeadBrand1 beanHeadBrand1;		//品牌街1
	private  BeanHeadBrand2 beanHeadBrand2;		//品牌街2
	private  BeanHeadPrograme1 beanHeadPrograme1; 	//品牌精选
	private  BeanHeadPrograme2 beanHeadPrograme2; 	//店铺专区

	/**
	 * Returns true as soon as any one of nine sections is non-null: banner, icons, advertising
	 * slots 1 and 2, daily recommendation, both brand-street sections and both programme sections.
	 * A header whose sections are all null returns false.
	 */
	public boolean hasData(){
		return beanHeadBanner != null||
				beanHeadIcons != null||
				beanHeadAdvertise1 != null||
				beanHeadAdvertise2 != null||
				beanHeadPromp != null||
				beanHeadBrand1 != null||
				beanHeadBrand2 != null||
				beanHeadPrograme1 != null||
				beanHeadPrograme2 != null;
	}
		//轮播图
		public BeanHeadBanner getBeanHeadBanner() {
			return beanHeadBanner;
		}
		/**
		 * Each setter stores the reference as given, so later changes made through the passed
		 * section object show up in the header.
		 */
		public void setBeanHeadBanner(BeanHeadBanner beanHeadBanner) {
			this.beanHeadBanner = beanHeadBanner;
		}

		//icons图标
		public BeanHeadIcons getBeanHeadIcons() {
			return beanHeadIcons;
		}
		public void setBeanHeadIcons(BeanHeadIcons beanHeadIcons) {
			this.beanHeadIcons = beanHeadIcons;
		}

		//限时抢购
		public BeanHeadAct getBeanHeadAct() {
			return beanHeadAct;
		}
		public void setBeanHeadAct(BeanHeadAct beanHeadAct) {
			this.beanHeadAct = beanHeadAct;
		}
		//广告位3
		public BeanHeadAdvertise3 getBeanHeadAdvertise3() {
			return beanHeadAdvertise3;
		}
		public void setBeanHeadAdvertise3(
				BeanHeadAdvertise3 beanHeadAdvertise3) {
			this.beanHeadAdvertise3 = beanHeadAdvertise3;
		}
		//广告位1
		public BeanHeadAdvertise1 getBeanHeadAdvertise1() {
			return beanHeadAdvertise1;
		}
		public void setBeanHeadAdvertise1(
				BeanHeadAdvertise1 beanHeadAdvertise1) {
			this.beanHeadAdvertise1 = beanHeadAdvertise1;
		}
		//广告位2
		public BeanHeadAdvertise2 getBeanHeadAdvertise2() {
			return beanHeadAdvertise2;
		}
		public void setBeanHeadAdvertise2(
				BeanHeadAdvertise2 beanHeadAdvertise2) {
			this.beanHeadAdvertise2 = beanHeadAdvertise2;
		}
		//每日推荐
		public BeanHeadPromp getBeanHeadPromp() {
			return beanHeadPromp;
		}
		public void setBeanHeadPromp(BeanHeadPromp beanHeadPromp) {
			this.beanHeadPromp = beanHeadPromp;
		}
		//品牌街1
		public BeanHeadBrand1 getBeanHeadBrand1() {
			return beanHeadBrand1;
		}
		public void setBeanHeadBrand1(BeanHeadBrand1 beanHeadBrand1) {
			this.beanHeadBrand1 = beanHeadBrand1;
		}
		//品牌街2
		public BeanHeadBrand2 getBeanHeadBrand2() {
			return beanHeadBrand2;
		}
		public void setBeanHeadBrand2(BeanHeadBrand2 beanHeadBrand2) {
			this.beanHeadBrand2 = beanHeadBrand2;
		}
		//品牌精选
		public BeanHeadPrograme1 getBeanHeadPrograme1() {
			return beanHeadPrograme1;
		}
		public void setBeanHeadPrograme1(BeanHeadPrograme1 beanHeadPrograme1) {
			this.beanHeadPrograme1 = beanHeadPrograme1;
		}
		//店铺专区
		public BeanHeadPrograme2 getBeanHeadPrograme2() {
			return beanHeadPrograme2;
		}
		public void setBeanHeadPrograme2(BeanHeadPrograme2 beanHeadPrograme2) {
			this.beanHeadPrograme2 = beanHeadPrograme2;
		}
}

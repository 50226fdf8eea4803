/*
 * Groups three parts of one payload: a single PlazaAdvertBean and two lists, one of
 * PlazaBannerBean and one of PlazaCommBean. None of the three has a default, so each getter
 * returns null until its setter runs.
 */
package com.alravio.xxztc.android.parents.model.bean;

import java.io.Serializable;
import java.util.List;

public class PlazaBeanData implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private PlazaAdvertBean advert;
	private List<PlazaBannerBean> banner;
	private List<PlazaCommBean> comm;
	

	public List<PlazaCommBean> getComm() {
		return comm;
	}

	public void setComm(List<PlazaCommBean> comm) {
		this.comm = comm;
	}

	public PlazaAdvertBean getAdvert() {
		return advert;
	}

	public void setAdvert(PlazaAdvertBean advert) {
		this.advert = advert;
	}

	public List<PlazaBannerBean> getBanner() {
		return banner;
	}

	public void setBanner(List<PlazaBannerBean> banner) {
		this.banner = banner;
	}

}

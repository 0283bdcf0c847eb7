package com.ixraren.ottplayer.data.bean;

/**
 * What is being played: the EPG detail of a vod or live program, or the carousel's channels.
 */
public class VideoBean {
    private EpgVideoBean epgVideoBean;
    private CarsoulProgramListBean carsouProgramListBean;

    public EpgVideoBean getEpgVideoBean() {
        return epgVideoBean;
    }

    public void setEpgVideoBean(EpgVideoBean epgVideoBean) {
        this.epgVideoBean = epgVideoBean;
    }

    public CarsoulProgramListBean getCarsouProgramListBean() {
        return carsouProgramListBean;
    }

    public void setCarsouProgramListBean(CarsoulProgramListBean carsouProgramListBean) {
        this.carsouProgramListBean = carsouProgramListBean;
    }
}

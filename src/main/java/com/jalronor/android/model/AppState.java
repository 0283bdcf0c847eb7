/*
 * Names the start and end stages of app startup as enum constants.
 */
package com.jalronor.android.model;

public enum AppState {
    None,
    Launch,
    RootActivity_Created,
    RootActivity_Ready_Start,
    RootActivity_Ready_End,
    IndexScene_InitData_Start,
    IndexScene_InitData_End,
    IndexScene_InitView_Start,
    IndexScene_InitView_End
}

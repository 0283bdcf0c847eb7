package com.youku.antitheftchain.interfaces;

/**
 * Who asks for play info: the company's own apps (Internal), partners' apps (External), or not
 * known.
 */
public enum AntiTheftChainClientType {
    Unknown, Internal, External
}

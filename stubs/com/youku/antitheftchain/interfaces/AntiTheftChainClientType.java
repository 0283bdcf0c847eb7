package com.youku.antitheftchain.interfaces;

/**
 * Stand-in for Youku's anti-theft chain SDK (com.youku.antitheftchain), outside code that no
 * registry serves, written from its callers.
 * Who asks for play info: the company's own apps (Internal), partners' apps (External), or not
 * known.
 */
public enum AntiTheftChainClientType {
    Unknown, Internal, External
}

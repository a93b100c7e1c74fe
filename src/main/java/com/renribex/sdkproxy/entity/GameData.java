package com.renribex.sdkproxy.entity;

/**
 * Data the game script sends through "gameData"; the host reads none of it.
 */
public class GameData {
}

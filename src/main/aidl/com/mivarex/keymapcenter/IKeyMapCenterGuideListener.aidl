package com.mivarex.keymapcenter;

interface IKeyMapCenterGuideListener {
    void onKeyDown(String hex);
    void onGameOver();
}

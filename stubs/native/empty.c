/*
 * Stand-in for the game's native libraries libsubstrate.so (hooking) and libmccore.so (the game
 * core), which com.duowan.zaltalix.core.McGameAgent loads after libmcnetwork.so. McGameAgent calls
 * nothing in them directly, so both are built from this file and hold only this marker symbol;
 * the stand-in's logic is in standin.GameCore, reached through libmcnetwork.so.
 */
const char standin_native_library[] = "stand-in";

/*
 * Stand-in for native libraries that the app loads but whose functions it never calls itself:
 * the game's libsubstrate.so (hooking) and libmccore.so (the game core), which
 * com.duowan.zaltalix.core.McGameAgent loads after libmcnetwork.so; the crash reporter's
 * libBugly.so; and the engines that the Netcraft game's libyworld.so links (OpenAL, Irrlicht,
 * FreeType, CEGUI, Ogg/Vorbis, Assimp), which NetcraftActivity loads before it. Each is built from
 * this file and holds only this marker symbol; the stand-ins' logic is in standin.GameCore and
 * standin.YWorldGame, reached through libmcnetwork.so and libyworld.so.
 */
const char standin_native_library[] = "stand-in";

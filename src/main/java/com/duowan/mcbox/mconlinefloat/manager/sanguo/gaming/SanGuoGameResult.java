/*
 * Carries a finished round's results: one PlayerResult list per kingdom, as SanGuoGameState2
 * defines them, plus the winning team's number.
 */
package com.duowan.mcbox.mconlinefloat.manager.sanguo.gaming;

import java.util.List;

/** The host to the room at a round's end: each kingdom's players and the winning kingdom. */
public class SanGuoGameResult {
    public List<SanGuoGameState2.PlayerResult> weiScores;
    public List<SanGuoGameState2.PlayerResult> shuScores;
    public List<SanGuoGameState2.PlayerResult> wuScores;
    public int winnerTeam;
}

/*
 * Runs one of six small games in a single scene, picked by the mode byte (0, 1, 2, 3, 6 or 10),
 * with difficulty 0 to 2 tuning speeds, counts and penalties. load() calls loadLevel, which parses
 * the level resource and builds the TileMap, the sprites array and that mode's own arrays; one
 * sprite index names a different actor in each mode. tick() advances the mode's state machine and
 * paint() draws from the same fields, while the three key handlers change them only while
 * isRunning() is true. A mode ends by setting levelEnded with finished or failed (mode 1 records
 * resultState instead), which result() turns into 1, -1 or 0.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Fields below are grouped by the mode that uses them; a field of another mode keeps its declared
 * value, and release() nulls only the arrays belonging to the mode that was loaded.
 */
public final class LevelScene extends Scene {

    /**
     * Set together with finished or failed, except in mode 2, where finished or failed is set
     * first and levelEnded only once the closing animation is done; outside mode 1, result()
     * returns nonzero only after this is true.
     */
    private boolean  levelEnded         = false;
    /**
     * Chooses the branch of every per-mode switch. The shown branches handle 0, 1, 2, 3, 6 and 10;
     * for any other value loadLevel builds nothing, so tileMap and sprites stay null.
     */
    private byte     mode               = 0;
    /**
     * Each difficulty switch handles 0, 1 and 2 only; any other value leaves the difficulty-tuned
     * fields, such as pumpStep, shotTotal or spawnSpeeds, at their declared values.
     */
    private byte     difficulty         = 0;
    /**
     * One generator feeds every random choice: enemy arming in mode 0, sprite 1's quick restarts
     * in mode 1, junction exits in mode 2, hopper rows in mode 3, mob order and spacing in mode 6,
     * and bullet side and aim in mode 10.
     */
    private final Random rand = new Random();
    /**
     * finished marks a win and failed a loss. result() tests finished first, so while finished is
     * true but levelEnded is not yet, it returns 0 without looking at failed.
     */
    private boolean  finished           = false;
    private boolean  failed             = false;

    /**
     * Allocated per mode by loadLevel and emptied by release(); each loadLevel case shows what its
     * indices hold, so an index cannot be read as the same actor across modes.
     */
    private AnimatedSprite[]     sprites;
    /**
     * Only modes 3 and 6 allocate images; release() walks the array only when it is non-null.
     */
    private FramedImage[]         images;
    /**
     * Mode 6 only: one {x, y} row per sprite index, so row 0 belongs to the sprite drawJumper
     * draws, row 1 to drawFollower's, rows 2 to 11 to the mobs listed in spawnTable and row 12 to
     * the boss sprite.
     */
    private int[][]         positions;

    private TileMap tileMap;
    /**
     * Mode 0 progress: 0 while playing, 1 after the grab starts in keyHeld, 2 once pipeC reaches y
     * 88 (a win) and 3 after the grab animation ends (a loss); tick() acts on 2 and 3 at the start
     * of the following tick.
     */
    private int              stage             = 0;
    private int[][]              levelData         = null;
    /**
     * playerPos, walkerPos and enemyPos are map coordinates: drawing and the half-screen tests add
     * tileMap.getX() to get a screen x, while y is used as it is.
     */
    private int[]                playerPos         = null;
    private int[]                walkerPos         = null;
    private int[]                enemyPos          = null;
    private int[]                walkerOffset      = null;
    /**
     * The three pipe positions are screen coordinates, unlike playerPos. They share one x, because
     * every horizontal change moves all three alike; only pipeA and pipeC are lifted, and the
     * level is won when pipeC[1] drops to 88 or less.
     */
    private int[]                pipeA         = null;
    private int[]                pipeB         = null;
    private int[]                pipeC         = null;
    private int[]                fillOffset        = null;
    /**
     * Initial map x, 32 px left of where the TileMap was created; loadLevel moves the map there.
     */
    private int                  scrollLimit       = 0;
    private int[]                stepHeights       = null;
    private boolean                 grabbed           = false;
    private boolean                 walkerStopped     = false;
    private boolean                 pipeMoved         = false;
    /**
     * Pixels that pipeA and pipeC rise per lift; loadLevel derives it from the gap between the
     * pipes' start height and the win height 88.
     */
    private int                  pumpStep          = 0;
    private int                  blinkCounter      = 0;
    private int                  stepTimer         = 0;
    /**
     * Index into sideSteps, kept within 0 to 6; 3 selects 0 px per tick, lower indices move the
     * player left and higher ones right, and the map scrolls by the negated step.
     */
    private int                  sideSpeedIndex    = 0;
    private int                  stepCounter       = 0;
    /**
     * Player speed table in px per tick, walked one index at a time by held keys and eased back to
     * index 3 by updatePump.
     */
    private int[]                sideSteps         = null;
    /**
     * This equals 45 when GameCanvas.ticksPerSecond is 20. The other timers below scale the same way.
     */
    private int              promptDelay       = 45 * GameCanvas.ticksPerSecond / 20;
    /**
     * Pixels per tick the walker closes in on the enemy's x while it is not engaged.
     */
    private int                  walkerSpeed       = 2;
    /**
     * Set when the armed enemy is within 10 px of the walker; the pump input in keyHeld and the
     * pipe drawing in paint both require it.
     */
    private boolean                 walkerEngaged     = false;
    /**
     * Ticks spent engaged; compared with promptDelay and cycleLimit and reset to 0 whenever the
     * walker disengages.
     */
    private int                  walkTimer         = 0;
    /**
     * Engagement length: 50 ticks at 20 ticks per second, scaled with GameCanvas.ticksPerSecond in
     * the same way as promptDelay.
     */
    private int              cycleLimit        = 50 * GameCanvas.ticksPerSecond / 20;
    /**
     * The enemy moves enemyStep px per tick; enemyDir is +1 or -1 and flips at either map edge.
     */
    private int                  enemyStep         = 3;
    private int                  enemyDir          = 1;
    /**
     * While true the enemy stands still and the walker can engage; it is set by a 1-in-100 roll
     * per tick or after shotCooldown idle ticks.
     */
    private boolean                 shotArmed         = false;
    private int                  shotIdle          = 0;
    /**
     * Idle ticks before the enemy is forced to arm; 80 at 20 ticks per second.
     */
    private final int              shotCooldown      = 80 * GameCanvas.ticksPerSecond / 20;
    /**
     * Zero means the next pump tick recomputes pipeStep from the current gap; keyReleased resets
     * it to 0 along with pipeMoves.
     */
    private int                  hitTimer          = 0;
    /**
     * Horizontal px per pipe move, recomputed once per pump hold so the pipes close the gap in at
     * most 5 moves from the right or 4 from the left.
     */
    private int                  pipeStep          = 20;
    /**
     * Horizontal pipe moves made in the current hold, capped at 5 or 4 depending on the side the
     * pipes come from.
     */
    private int                  pipeMoves         = 0;
    /**
     * Spaces the lifts on higher difficulty: difficulty 1 lifts on every third qualifying tick
     * (the counter runs 0, 1, 2) and difficulty 2 on every fifth.
     */
    private int                  pumpCounter       = 0;
    /**
     * Toggled by paint in mode 0 to blink a small square while the scene is paused mid-pump.
     */
    private boolean                 blinkOn           = false;

    /**
     * Mode 1 per-move decrement {x, y} for dropPos[0]: x falls 1 px per move, and y starts at 0
     * and switches to 1 once x reaches dropLimit[0], turning the path diagonal.
     */
    private int[]                sideVelocity;
    /**
     * True between pressing and releasing key -5 in subPhase 1; updatePhase moves dropPos[0] only
     * while it is set.
     */
    private boolean                 dropping;
    /**
     * {x, y} thresholds of the move: the x at which y starts to fall too, and the y at which
     * subPhase 3 begins.
     */
    private int[]                dropLimit;
    /**
     * {x, y} where the subPhase 3 exit ends: the diagonal move runs until y reaches 33, then x
     * alone falls to 34.
     */
    private int[]                exitLimit;
    /**
     * Mode 1 phase: 0 starts the sprites, 1 is play, 3 is the success exit, and 4 and 5 follow
     * being spotted; updatePhase handles each.
     */
    private int                  subPhase;
    /**
     * Offset from dropPos[1] at which paint draws the alert.
     */
    private int[]                blockOffset;
    /**
     * On being spotted, dropPos[1] is placed this many px above dropPos[0].
     */
    private int                  dropDistance;
    /**
     * While false, loadLevel rewinds sprites 0 and 1 to their first frames.
     */
    private boolean                 introDone;
    /**
     * moveStep[0] is the px per tick that sprite 1 slides toward sprite 0 in subPhases 4 and 5,
     * set to an eighth of their gap.
     */
    private int[]                moveStep;
    /**
     * Set on entering subPhase 3; drawTitleA and drawTitleB draw only after it.
     */
    private boolean                 dropComplete;
    private int[][]              levelDataAlt      = null;
    /**
     * {x, y} of sprite 0 (row 0) and sprite 1 (row 1); both are moved by updatePhase.
     */
    private int[][]                 dropPos;
    private int[]                titlePosA         = null;
    private int[]                titlePosB         = null;
    /**
     * Fixed marker positions drawn with sprites 4 and 5; stagePoints[3] and stageSlots[0] are
     * drawn early and the rest last, so they layer below and above the moving sprites.
     */
    private int[][]              stageSlots        = null;
    private int[][]              stagePoints       = null;
    private int[]                extraPosA         = null;
    private int[]                extraPosB         = null;
    private long                 resultStartMillis;                // when the result state began (ms)
    /**
     * 0 while undecided, 1 after the exit finishes (result() later returns 1) and 2 after being
     * spotted (result() later returns -1).
     */
    private int                  resultState;                      // the result state
    private long                 resultDelayMs     = 3000L;        // how long the result is held
    /**
     * Counts ticks sprite 1 spends at step 4 of animations 0 and 2, up to tickLimit.
     */
    private int                  tickCounter       = 0;
    private final int              tickLimit         = 20 * GameCanvas.ticksPerSecond / 20;  // the timer limit
    private boolean                 flipFlag          = false;        // toggle flag
    private boolean                 randomFire        = false;        // random fire on or off
    /**
     * Difficulty 2 moves dropPos[0] on every fourth tick: the counter runs 0 to 3 and the move
     * happens on 3.
     */
    private int                  dropCounter       = 0;

    /**
     * Per-guard animation ids: column 0 for horizontal moves (mirrored when heading +x), column 1
     * for +y and column 2 for -y; entries past column 2 are not read by moveGridEntity.
     */
    private byte[][]             grid              = null;
    private int[][]              scene2Map        = null;
    /**
     * Hero footprint in wallMap cells: row 0 top-left, 1 bottom-left, 2 top-right, 3 bottom-right.
     * heroGridPos is cell times 4 plus origin, so the start cells, columns 0 to 11 and rows 64 to
     * 71, span 48 by 32 px; keyHeld tests the cells just beyond two corners before each move.
     */
    private int[][]              gridCells         = null;
    /**
     * Direction the hero last moved: 0 is +x (key -4), 1 is +y (key -2), 2 is -x (key -3) and 3 is
     * -y (key -1). enemyGrid[i][5] uses the same codes, so d and (d + 2) % 4 are opposites.
     */
    private int                  heroDir           = 3;
    /**
     * One row per guard: {x, y, x of last junction, y of last junction, speed in px, direction
     * code}. x and y are screen coordinates and shift with origin.
     */
    private int[][]              enemyGrid         = null;
    /**
     * One row per junction: {x, y, then two or three direction codes a guard may leave by}.
     * Coordinates shift with origin together with enemyGrid, so the exact equality test in
     * moveGridEntity compares like with like.
     */
    private int[][]              junctions         = null;
    /**
     * Hero screen position, recomputed by shiftGridOrigin from gridCells[0] and origin.
     */
    private int[]                heroGridPos         = null;
    /**
     * A guard sprite is drawn 16 px right of and 48 px above its grid point.
     */
    private int[]                spriteOffset      = null;
    /**
     * The hero sprite is drawn 8 px right of and 46 px above heroGridPos.
     */
    private int[]                shotOffset        = null;
    private int[]                exitPos           = null;
    /**
     * Horizontal offsets of the three flash sprites, grown 2 px per held tick in keyHeld; flashB
     * starts once flashA reaches 15 and flashC once flashB does.
     */
    private int                  flashA            = 0;
    private int                  flashB            = 0;
    private int                  flashC            = 0;
    /**
     * shadowA and shadowB are {x, y} offsets of sprites 7 and 8 from the hero. shadowB[1] also
     * holds progress: holding key -5 in subState 1 raises it from 16, and tick() ends the level in
     * success once it passes 48.
     */
    private int[]                shadowA           = null;
    private int[]                shadowB           = null;
    /**
     * Set by moveGridEntity when the snapped point is a junction other than the one the guard last
     * left.
     */
    private boolean                blocked           = false;
    /**
     * Snap tolerance: a guard less than 3 px from a snapped junction on both axes is placed
     * exactly on it.
     */
    private int              gridStep          = 3;
    /**
     * Guard position rounded to a multiple of 16 by integer division.
     */
    private int                  snapX;
    private int                  snapY;
    /**
     * Draw order {id, y} rebuilt by sortRows on each paint; ids 0 to 2 are guards and 3 the hero.
     */
    private int[][]              sortedRows;
    private int                  lastDir           = 0;
    /**
     * True while a move or action animation started from input is running; it blocks movement in
     * keyHeld until updateGrid or keyReleased clears it.
     */
    private boolean                 movePending       = false;
    /**
     * Mode 2 state: 0 before the shot, 1 after it, 2 the success ending and 3 the capture ending.
     */
    private int                  subState          = 0;
    /**
     * Set when key -5 hits guard 2; guard 2 then stops moving and updateGrid moves the hero into
     * subState 1.
     */
    private boolean                 shotFired         = false;
    /**
     * Set by a failed action in keyPressed or by checkEntityHit; it stops updateGrid and makes
     * tick() turn the guards toward the hero.
     */
    private boolean                 caught            = false;
    /**
     * Held ticks since shadowB[1] last advanced.
     */
    private int                  dropTicks         = 0;
    /**
     * Counts paint calls in subState 3 for the closing bands.
     */
    private int                  flashTick         = 0;
    /**
     * Ticks the hero spends at step 2 of animation 12 in subState 3; 20 or more lets the level end
     * when the step moves on.
     */
    private int                  endTicks          = 0;
    /**
     * Ticks since capture; after more than 50, tick() switches to subState 3.
     */
    private int                  moveTicks         = 0;
    /**
     * Makes the 32 px shift of the hero in subState 3 happen on the first such tick only.
     */
    private int                  startFlag         = 0;
    /**
     * Which side the shadows are drawn on; paint flips it only at the screen limits, so it holds
     * in between.
     */
    private boolean                 facingLeft        = false;
    /**
     * Difficulty 2 tick count between shadowB[1] decrements in subState 1.
     */
    private int                  idleTick          = 0;

    /**
     * Second layer of the mode-2 level, read as [row][column] with 1 for a wall and 0 for free
     * space; keyHeld treats it as 60 columns by 76 rows.
     */
    private int[][]              wallMap        = null;
    /**
     * Map height in px, 19 rows of 16.
     */
    private int              levelHeight       = 19 * 16;
    /**
     * Screen position of the map's top-left; it starts with y equal to canvas height minus
     * levelHeight so the map's bottom meets the screen's bottom, for example -96 on a 208 px high
     * canvas.
     */
    private int[]                origin            = null;

    private int[][]              scene6Map         = null;
    /**
     * Wrapping background offset kept from 0 up to the map width by scrollBackground.
     */
    private int                  scrollX           = 0;
    private int                  scrollY           = 0;
    private int                  scrollSpeed       = 0;
    private int[]                startPos          = null;
    private int[]                goalPos           = null;
    /**
     * Per-frame vertical px of the jump; tick() also uses jumpSteps[0], 10 px, as the descent
     * speed while exiting.
     */
    private int[]                jumpSteps         = null;
    /**
     * Pool of mob sprite indices 2 to 11; spawnMobs draws them without replacement and leaves this
     * array empty.
     */
    private int[]                spawnIds          = null;
    private int[]                sideKinds         = null;
    private int[]                stateCodes        = null;
    private int[]                pathCodes         = null;
    /**
     * Spawn x and y for mobs from the left (row 0) and from the right (row 1).
     */
    private int[][]              spawnEdges        = null;
    private int[]                spawnSpeeds       = null;
    /**
     * One row per mob: {sprite index, side 0 for left or 1 for right, state where stateCodes[1]
     * means killed, path code}. moveMob flips the side when a live mob wraps.
     */
    private int[][]              spawnTable        = null;
    /**
     * Boss start position, copied into positions[12] by loadLevel.
     */
    private int[]                bossStart         = null;
    /**
     * Offset of image 1 from the boss. As the boss advances by bossStep its x offset shrinks by
     * the same amount, so the image stays put on screen.
     */
    private int[]                bossOffset        = null;
    private int[]                hudPos            = null;
    /**
     * {sprite index, side} of whatever hit the player; index 12 marks the boss.
     */
    private int[]                lastHit           = null;
    private int[]                scorePos          = null;
    /**
     * HUD number position: hudX just right of the kill icon, hudY taken from the icon's height.
     */
    private int                  hudX;
    private int                  hudY;
    /**
     * px per tick the boss advances once it closes in; lower on higher difficulty.
     */
    private int              bossStep          = 0;
    /**
     * px the player moves per held left or right tick.
     */
    private int                  sideStep          = 4;
    /**
     * Follower's x velocity, negative for leftward; updateFollower accelerates it toward the
     * player and knocks it back on contact.
     */
    private int                  followerSpeed     = -3;
    /**
     * True from a jump press until a landing with no kill; tick() calls updateJump instead of the
     * ground checks while it is set, and a stomp keeps it true for a bounce.
     */
    private boolean                 inAttack          = false;
    /**
     * Holding left makes the follower's knock-back -9 instead of -3.
     */
    private boolean                 leftHeld          = false;
    /**
     * Next jumpSteps index.
     */
    private int                  jumpIndex         = 0;
    /**
     * Set when key -5 is pressed in the air; updateJump then drops 15 px per tick instead of
     * following jumpSteps.
     */
    private boolean                 diving            = false;
    /**
     * Mobs killed; the HUD shows 10 minus this, and at 10 the boss may approach.
     */
    private int                  totalKills        = 0;
    /**
     * Extra distance beyond the edge for the next left (A) or right (B) mob, 200 to 699 px, grown
     * by another such amount after each placement so mobs from one side arrive one by one. Java
     * runs field initialisers in textual order, so rand must stay declared above these two.
     */
    private int                  nextSpawnOffsetA  = Math.abs(rand.nextInt()) % 500 + 200;
    private int                  nextSpawnOffsetB  = Math.abs(rand.nextInt()) % 500 + 200;
    /**
     * Set on contact with a live mob or the boss; it blocks input and ends in a loss when the
     * player's hit animation finishes.
     */
    private boolean                 playerHit         = false;
    /**
     * Recomputed each tick once all 10 mobs are killed: true when none lies within 60 px of the
     * screen.
     */
    private boolean                 noEnemiesNear     = true;
    /**
     * Set once the boss has passed the player by more than 20 px; the timer stops and the winning
     * exit sequence runs.
     */
    private boolean                 exiting           = false;
    /**
     * Set when sprite 14's animation 3 reaches step 2 during the exit; after that the follower
     * walks left toward the boss image.
     */
    private boolean                 finalPhase        = false;
    /**
     * Kills in the current combo window; each kill also restarts killFlashTimer.
     */
    private int                  killCount         = 0;
    /**
     * 0 when idle, otherwise ticks since the last kill plus one; past 30 the combo is scored and
     * cleared.
     */
    private int                  killFlashTimer    = 0;
    /**
     * Per-kill bonus in the combo formula killCount * (killCount * 5 + killScoreFactor).
     */
    private int                  killScoreFactor   = 0;
    private String                  scoreLabel        = null;
    /**
     * While true, sprite 13 plays animation 10 for 20 ticks and then returns to animation 9.
     */
    private boolean                 killFlash         = false;
    private int                  killFlashTicks    = 0;

    private int[][]              scene10Map        = null;
    /**
     * Ship top-left in screen px; x changes only through lane switches and the phase 1 exit, y
     * through climbing, hits and the phase 1 and 2 sequences.
     */
    private int[]                shipPos           = null;
    /**
     * x of the three lanes; the ship's x is set from the chosen lane minus 24 or 19 px depending
     * on its facing.
     */
    private int[][]              lanePos           = null;
    /**
     * Start of each sentinel's patrol, both at y 144.
     */
    private int[][]              rowPos            = null;
    /**
     * One row per sentinel: {sprite index, x, y, direction +1 or -1}.
     */
    private int[][]              sentinels         = null;
    /**
     * Ground bullet spawn points just off the left and right edges at y 192, which is 48 below the
     * sentinels' row, matching the y test in updateSentinels.
     */
    private int[][]              bulletSpawn       = null;
    /**
     * The single bullet: {x, y, ground direction, x velocity, y velocity, sprite index of the
     * sentinel that threw it or 0}.
     */
    private int[][]              bulletData        = null;
    /**
     * Each sentinel patrols its own half of the screen: [0] the left half and [1] the right.
     */
    private int[][]              bounds            = null;
    /**
     * Ship y limits: [0] top and [3] bottom, while [1] and [2] split the range into three bands
     * that pick the throw divisor.
     */
    private int[]                shipLimits        = null;
    /**
     * shipHalf, bulletCenter and shipCenter are scratch {x, y} pairs refreshed each tick by
     * updateHitTest and updateSentinels.
     */
    private int[]                shipHalf          = null;
    private int[]                bulletCenter      = null;
    private int[]                shipCenter        = null;
    /**
     * x of four decor tiles, one tile width apart, followed by 144 as the last element, which
     * paint uses as the tiles' y.
     */
    private int[]                decorXs           = null;
    private int[]                decorPos          = null;
    /**
     * Divisors for the aimed throw by ship band; the bullet covers its distance in about that many
     * ticks, so larger values are slower.
     */
    private int[]                shotSpeeds        = null;
    /**
     * Mode 10 phase: 0 play, 1 the timer ran out (win sequence), 2 the ship fell (loss sequence).
     */
    private int                  phase             = 0;
    /**
     * Current lane, 0 to 2.
     */
    private int                  laneIndex         = 1;
    /**
     * True from a lane key until the ship's animation 1 finishes; it blocks climbing and further
     * switches.
     */
    private boolean                 switchingLane     = false;
    /**
     * Ticks at step 0 of the switch animation; the ship jumps to the new lane on the second.
     */
    private int                  laneWait          = 0;
    /**
     * px per held tick of vertical ship movement.
     */
    private int                  climbSpeed        = 0;
    private boolean                 climbing          = false;
    /**
     * px per tick a sentinel patrols or converges.
     */
    private int                  sentinelSpeed     = 5;
    /**
     * px per tick of the ground bullet.
     */
    private int                  bulletSpeed       = 12;
    /**
     * True while a thrown bullet flies with its own velocity; cleared when it passes the top.
     */
    private boolean                 bulletActive      = false;
    /**
     * Set on a tick when a sentinel holds the bullet, so the ground roll is skipped; cleared after
     * a flight step.
     */
    private boolean                 bulletHit         = false;
    /**
     * True from a hit until the hit animation finishes; it gates the penalty so each hit costs
     * hitPenalty once.
     */
    private boolean                 shipHit           = false;
    /**
     * Ticks into the current hit sequence.
     */
    private int                  hitTicks          = 0;
    /**
     * px per tick the ship falls after a hit and in phase 2.
     */
    private int                  fallStep          = 0;
    /**
     * Completed loops of sentinel 0's animation 2 in phase 2; 3 ends the level as a loss.
     */
    private int                  hitsTaken         = 0;
    /**
     * Negative ep change applied once per hit.
     */
    private int                  hitPenalty        = 0;
    /**
     * Hits taken; at 5 the hit sequence hands over to phase 2.
     */
    private int                  shipHits          = 0;

    private int[][]              scene3Map         = null;
    /**
     * One row per hopper: {sprite index, x, y, x speed, rowSpeeds table, step in the hop, 1 once
     * past the left edge}.
     */
    private int[][]              enemyRows         = null;
    /**
     * Sprite indices cycled over the rows, so consecutive rows use sprites 0, 1, 2, 3, 0 and so
     * on.
     */
    private int[]                rowPattern        = null;
    /**
     * Number of hoppers in the wave, drawn at random within the difficulty's range; the player's
     * count is scored against it.
     */
    private int                  shotTotal         = 0;
    /**
     * The player's counter, kept between 0 and 99 so paint needs at most two digits.
     */
    private int                  hitCount          = 0;
    /**
     * Four 16-step hop profiles: steps 0 to 7 are subtracted from y and 8 to 15 added, and each
     * row rises and falls by the same total, 98, 72, 49 and 24 px, so a hop ends at its start
     * height.
     */
    private int[][]              rowSpeeds         = null;
    /**
     * HUD image positions: image 0 centred on the bottom edge, image 1 centred directly above it.
     */
    private int[]                hudLeftPos          = null;
    private int[]                hudRightPos         = null;
    /**
     * Rows past x -32, recounted from zero each tick.
     */
    private int                  offscreenCount    = 0;
    /**
     * Set once every counted row has left and no extra hopper is active; it freezes hopper
     * movement and counter input.
     */
    private boolean                 waveDone          = false;
    /**
     * An extra hopper (sprite 4) in spawnRow that is drawn but not counted in shotTotal.
     */
    private boolean                 spawnActive       = false;
    /**
     * Extra hopper: {sprite index, x, y, speed, table, step}, the same layout as the first six
     * enemyRows columns.
     */
    private int[]                spawnRow          = null;
    /**
     * Set by a counter key; the next updateHoppingRows lowers HUD image 1 by 8 px for one tick.
     */
    private boolean                 bumpRequested     = false;
    private boolean                 showTarget        = false;
    private int[]                barOffsets        = null;
    private int[]                labelPos          = null;
    /**
     * Exclusive upper bound of the random gap added between consecutive rows' x.
     */
    private int              sprayRange;
    /**
     * rowMinSpeed and rowSpeedSpan give each row a speed from min to min + span - 1 px per tick.
     */
    private int              rowMinSpeed;
    private int              rowSpeedSpan;
    /**
     * ep lost per unit of difference between shotTotal and hitCount.
     */
    private int                  missPenalty       = 0;
    /**
     * Ticks shown per result screen; each screen lasts 40.
     */
    private int                  phaseTimer        = 0;
    /**
     * The result screens run in the order showCompleted, showTarget, showAccuracy, showEp, each
     * handing over to the next in tick().
     */
    private boolean                 showCompleted     = false;
    private boolean                 showEp            = false;
    private boolean                 showAccuracy      = false;


    /**
     * Passes mode and difficulty to the superclass and keeps local copies, which every switch in
     * this class reads, and sets a one-minute limit. The stage field is not taken from the stage
     * argument; mode 0 sets it in loadLevel.
     */
    public LevelScene(final String name, final c owner, final byte mode, final byte difficulty, final int stage, final int tile) {
        super(name, null, null, owner, stage, mode, difficulty);
        this.mode = mode;
        this.difficulty = difficulty;
        super.limitMinutes = 1;
    }

    /**
     * Builds everything the chosen mode needs and is called from load(). Each case parses the
     * resource "GTA" plus levelNumber; modes 2 and 6 keep all layers of the first level, the
     * others only its first layer.
     */
    private void loadLevel() {
        switch (mode) {

            case 0:
                levelData = GameCanvas.parseLevel(GameCanvas.resource("GTA" + levelNumber))[0][0];
                tileMap = new TileMap(canvas, this, "0100", 16, 16, levelData);
                stage = 0;

                // Start positions before the 48 px lift below.
                playerPos = new int[] { 112, 200 };
                walkerPos = new int[] { 112, 144 };
                enemyPos = new int[] { 112, 80 };
                walkerOffset = new int[] { 0, 16 };
                stepHeights = new int[] { 48, 32, 144, 8 };
                sideSteps = new int[] { -3, -2, -1, 0, 1, 2, 3 };
                sideSpeedIndex = 3;

                // Centres the hint horizontally using 22 px as its width and places it 57 px above
                // the bottom; modes 1 and 2 use the same placement.
                placeHint((canvas.getWidth() - 22) / 2, canvas.getHeight() - 57);

                fillOffset = new int[] { 8, 21 };
                scrollLimit = tileMap.getX() - 32;

                // Lifts the three actors 48 px: player y 200 to 152, walker 144 to 96, enemy 80 to
                // 32.
                playerPos[1] -= 48;
                walkerPos[1] -= 48;
                enemyPos[1] -= 48;

                // Pipes start at x 16 and y 112 (walker y 96 plus 16); updatePump moves them off
                // screen before any pump input.
                pipeA = new int[] { 16, walkerPos[1] + 16 };
                pipeB = new int[] { 16, walkerPos[1] + 16 };
                pipeC = new int[] { 16, walkerPos[1] + 16 };

                tileMap.setPosition(scrollLimit, tileMap.getY());

                // All three difficulties compute the same step, (112 - 88) * 5 / 100 = 120 / 100 =
                // 1 px, so pipeC needs 24 lifts to reach 88; difficulty only changes how often a
                // lift happens, through pumpCounter.
                switch (difficulty) {
                    case 0:
                        pumpStep = (pipeC[1] - 88) * 5 / 100;
                        break;

                    case 1:
                        pumpStep = (pipeC[1] - 88) * 5 / 100;
                        break;

                    case 2:
                        pumpStep = (pipeC[1] - 88) * 5 / 100;
                        break;
                }

                // Index 0 is drawn at playerPos, 1 at walkerPos, 2 at enemyPos, and 3 to 5 at
                // pipeA, pipeB and pipeC.
                sprites = new AnimatedSprite[6];
                sprites[0] = new AnimatedSprite("0101", (byte) 7, (byte) 0, false);
                sprites[1] = new AnimatedSprite("0102", (byte) 5, (byte) 0, true);
                sprites[2] = new AnimatedSprite("0103", (byte) 0, (byte) 0, true);
                sprites[3] = new AnimatedSprite("0101", (byte) 10, (byte) 1, false);
                sprites[4] = new AnimatedSprite("0101", (byte) 11, (byte) 1, false);
                sprites[5] = new AnimatedSprite("0101", (byte) 12, (byte) 1, false);

                // The pump sprite waits on step 2, stopped, until a held key plays it.
                sprites[3].setStep(2);
                sprites[3].stop();

                loadHint();
                break;

            case 1:
                levelDataAlt = GameCanvas.parseLevel(GameCanvas.resource("GTA" + levelNumber))[0][0];
                tileMap = new TileMap(canvas, this, "0200", 16, 16, levelDataAlt);

                // Map shifted 16 px left.
                tileMap.setPosition(-16, tileMap.getY());

                titlePosA = new int[] { 32, 12 };
                titlePosB = new int[] { 69, 12 };
                stageSlots = new int[][] { { 112, 32 }, { -16, 112 } };
                stagePoints = new int[][] { { 32, 144 }, { 28, 115 }, { -5, 152 }, { 120, 72 } };

                // Sprite 0 is drawn at dropPos[0] and sprite 1 at dropPos[1]; 2 and 3 are the
                // titles shown after success, and 4 and 5 draw the markers.
                sprites = new AnimatedSprite[6];
                sprites[0] = new AnimatedSprite("0202", (byte) 3, (byte) 0, false);
                sprites[1] = new AnimatedSprite("0203", (byte) 0, (byte) 1, true);
                sprites[2] = new AnimatedSprite("0201", (byte) 0, (byte) 1, false);
                sprites[3] = new AnimatedSprite("0201", (byte) 5, (byte) 1, false);
                sprites[4] = new AnimatedSprite("0201", (byte) 1, (byte) 1, false);
                sprites[5] = new AnimatedSprite("0201", (byte) 2, (byte) 1, false);

                sprites[0].stop();
                sprites[1].stop();

                // Starting positions: sprite 0 lower right at (154, 130), sprite 1 near the top
                // left at (-6, 38).
                dropPos = new int[][] { { 154, 130 }, { -6, 38 } };
                sideVelocity = new int[] { 1, 0 };
                dropLimit = new int[] { 150, 48 };
                exitLimit = new int[] { 34, 33 };
                blockOffset = new int[] { 15, -20 };
                dropDistance = 60;
                moveStep = new int[] { 1, 1 };

                // While introDone is false, sprites 0 and 1 are rewound to their first frames and
                // stopped, and sprite 0 is shown.
                if (!introDone) {
                    sprites[0].startAnimation((byte) 3, (byte) 0, (byte) 0);
                    sprites[1].startAnimation((byte) 0, (byte) 0, (byte) 1);
                    sprites[0].stop();
                    sprites[1].stop();
                    sprites[0].visible = true;
                }

                // Reset so a reload begins at subPhase 0 with no alert, no movement and no titles.
                alertShown = false;
                dropping = false;
                subPhase = 0;
                dropComplete = false;

                setHint((byte) 37);
                placeHint((canvas.getWidth() - 22) / 2, canvas.getHeight() - 57);
                loadHint();
                break;

            case 2:
                // Layer 0 is drawn by the TileMap; layer 1 becomes wallMap for the movement tests.
                final int[][][] grid2 = GameCanvas.parseLevel(GameCanvas.resource("GTA" + levelNumber))[0];
                scene2Map = grid2[0];
                wallMap = grid2[1];

                tileMap = new TileMap(canvas, this, "0300", 16, 16, scene2Map);

                grid = new byte[][] { { 2, 4, 6, 0 }, { 2, 4, 6, 0 }, { 1, 3, 5, 7, 8, 9 } };
                gridCells = new int[][] { { 0, 64 }, { 0, 71 }, { 11, 64 }, { 11, 71 } };
                // Guards start on junction points, each moving 2 px per step, heading +y, -y and
                // +y.
                enemyGrid = new int[][] {
                        { 0, 32, 0, 32, 2, 1 },
                        { 192, 256, 192, 256, 2, 3 },
                        { 112, 144, 112, 144, 2, 1 }
                };
                junctions = new int[][] {
                        { 0, 32, 0, 1 },
                        { 112, 32, 0, 1, 2 },
                        { 192, 32, 1, 2 },
                        { 0, 144, 0, 1, 3 },
                        { 80, 144, 0, 1, 2 },
                        { 112, 144, 0, 2, 3 },
                        { 192, 144, 1, 2, 3 },
                        { 0, 256, 0, 3 },
                        { 80, 256, 0, 2, 3 },
                        { 192, 256, 2, 3 }
                };
                // Hero starts at cell (0, 64), that is px (0, 256) before the origin shift.
                heroGridPos = new int[] { gridCells[0][0] * 4, gridCells[0][1] * 4 };

                spriteOffset = new int[] { 16, 48 };
                shotOffset = new int[] { 8, 46 };
                exitPos = new int[] { 96, 170 };
                shadowA = new int[] { 16, 16 };
                shadowB = new int[] { 16, 16 };

                placeHint((canvas.getWidth() - 22) / 2, canvas.getHeight() - 57);

                origin = new int[] { 0, canvas.getHeight() - levelHeight };

                tileMap.setPosition(0, origin[1]);

                // Converts guard and junction coordinates to screen space; from here on they must
                // shift whenever origin does, which shiftGridOrigin handles.
                for (int i = 0; i < enemyGrid.length; i++) {
                    enemyGrid[i][0] += origin[0];
                    enemyGrid[i][1] += origin[1];
                }

                heroGridPos[0] += origin[0];
                heroGridPos[1] += origin[1];

                for (int i = 0; i < junctions.length; i++) {
                    junctions[i][0] += origin[0];
                    junctions[i][1] += origin[1];
                }

                // Sprites 0 to 2 are the guards, 3 the hero, 4 to 6 the flashes, 7 and 8 the
                // shadows, and 9 to 12 the edge arrows paint uses (12 left, 11 right, 9 top, 10
                // bottom).
                sprites = new AnimatedSprite[13];
                sprites[0] = new AnimatedSprite("0302", (byte) 4, (byte) 0, true);
                sprites[1] = new AnimatedSprite("0302", (byte) 6, (byte) 0, true);
                sprites[2] = new AnimatedSprite("0302", (byte) 3, (byte) 0, true);
                sprites[3] = new AnimatedSprite("0301", (byte) 2, (byte) 0, true);
                sprites[4] = new AnimatedSprite("0301", (byte) 14, (byte) 1, false);
                sprites[5] = new AnimatedSprite("0301", (byte) 16, (byte) 1, false);
                sprites[6] = new AnimatedSprite("0301", (byte) 14, (byte) 1, false);
                sprites[7] = new AnimatedSprite("0302", (byte) 10, (byte) 1, false);
                sprites[8] = new AnimatedSprite("0302", (byte) 11, (byte) 1, false);

                // The flashes start hidden; keyHeld shows them while key -5 is held in subState 1.
                sprites[3].stop();
                sprites[4].stop();
                sprites[4].visible = false;
                sprites[5].stop();
                sprites[5].visible = false;
                sprites[6].stop();
                sprites[6].visible = false;

                sprites[9] = new AnimatedSprite("0000", (byte) 4, (byte) 0, false, true);
                sprites[10] = new AnimatedSprite("0000", (byte) 5, (byte) 0, false, true);
                sprites[11] = new AnimatedSprite("0000", (byte) 26, (byte) 0, false, true);
                sprites[12] = new AnimatedSprite("0000", (byte) 28, (byte) 0, false, true);

                subState = 0;

                loadHint();
                break;

            case 3:
                scene3Map = GameCanvas.parseLevel(GameCanvas.resource("GTA" + levelNumber))[0][0];
                tileMap = new TileMap(canvas, this, "0400", 16, 16, scene3Map);

                // Sprites 0 to 3 come from one resource, each fixed on a different step 0 to 3;
                // sprite 4 is the extra hopper.
                sprites = new AnimatedSprite[5];
                sprites[0] = new AnimatedSprite("0001", (byte) 1, (byte) 0, false);
                sprites[0].setStep(0);

                sprites[1] = new AnimatedSprite("0001", (byte) 1, (byte) 0, false);
                sprites[1].setStep(1);

                sprites[2] = new AnimatedSprite("0001", (byte) 1, (byte) 0, false);
                sprites[2].setStep(2);

                sprites[3] = new AnimatedSprite("0001", (byte) 1, (byte) 0, false);
                sprites[3].setStep(3);

                sprites[4] = new AnimatedSprite("1000", (byte) 0, (byte) 0, false);

                // Images 0 and 1 are HUD panels; image 2 is split into 10 frames, one per digit,
                // which paint selects by character minus '0'.
                images = new FramedImage[3];
                images[0] = canvas.framedImage("1001");
                images[1] = canvas.framedImage("1002");
                images[2] = canvas.framedImage("1003", 10, 1);

                hudLeftPos = new int[] { canvas.getWidth() / 2 - images[0].frameWidth / 2, canvas.getHeight() - images[0].frameHeight };
                hudRightPos = new int[] { canvas.getWidth() / 2 - images[1].frameWidth / 2, canvas.getHeight() - images[0].frameHeight - images[1].frameHeight };

                rowPattern = new int[] { 0, 1, 2, 3 };

                rowSpeeds = new int[][] {
                        { 20, 20, 20, 20, 10, 6, 2, 0, 0, 2, 6, 10, 20, 20, 20, 20 },
                        { 15, 15, 15, 15, 7, 4, 1, 0, 0, 1, 4, 7, 15, 15, 15, 15 },
                        { 10, 10, 10, 10, 5, 3, 1, 0, 0, 1, 3, 5, 10, 10, 10, 10 },
                        { 5, 5, 5, 5, 2, 1, 1, 0, 0, 1, 1, 2, 5, 5, 5, 5 }
                };

                labelPos = new int[] { 50, 65 };
                barOffsets = new int[] { 30, 100 };

                // shotTotal is 15, 25 or 35 plus a random 0 to 14; as difficulty rises, rows
                // spread less, move faster and cost more per miss.
                switch (difficulty) {

                    case 0:
                        shotTotal = Math.abs(rand.nextInt()) % 15 + 15;
                        sprayRange = 150;
                        rowMinSpeed = 4;
                        rowSpeedSpan = 4;
                        missPenalty = 15;
                        break;

                    case 1:
                        shotTotal = Math.abs(rand.nextInt()) % 15 + 25;
                        sprayRange = 140;
                        rowMinSpeed = 5;
                        rowSpeedSpan = 5;
                        missPenalty = 20;
                        break;

                    case 2:
                        shotTotal = Math.abs(rand.nextInt()) % 15 + 35;
                        sprayRange = 130;
                        rowMinSpeed = 6;
                        rowSpeedSpan = 6;
                        missPenalty = 25;
                        break;
                }

                // Must run after the switch, since it reads shotTotal, sprayRange, rowMinSpeed and
                // rowSpeedSpan.
                buildHoppingRows();
                break;

            case 6:
                final int[][][] grid6 = GameCanvas.parseLevel(GameCanvas.resource("GTA" + levelNumber))[0];
                scene6Map = grid6[0];
                tileMap = new TileMap(canvas, this, "0400", 16, 16, scene6Map);

                // startPos is the jumper's ground position and goalPos the follower's.
                startPos = new int[] { 80, 128 };
                goalPos = new int[] { 64, 174 };
                spawnEdges = new int[][] { { -100, 128 }, { 300, 128 } };
                bossStart = new int[] { -100, 128 };
                hudPos = new int[] { 112, 0 };
                scorePos = new int[] { 48, 32 };
                jumpSteps = new int[] { 10, 10, 10, 10, 5, 3, 1, 0, 0, 1, 3, 5, 10, 10, 10, 10 };
                spawnIds = new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
                sideKinds = new int[] { 0, 1 };
                stateCodes = new int[] { 0, 1 };
                pathCodes = new int[] { 0, 1 };
                bossOffset = new int[] { -60, -40 };

                lastHit = new int[] { 0, 0 };
                scoreLabel = canvas.text("COM");

                // Sprites 2 to 11 are the mobs, all created alike; spawnMobs gives each its side,
                // mirroring and start x.
                sprites = new AnimatedSprite[15];
                sprites[0] = new AnimatedSprite("0401", (byte) 0, (byte) 0, true);
                sprites[1] = new AnimatedSprite("0001", (byte) 1, (byte) 0, false);
                sprites[2] = new AnimatedSprite("0403", (byte) 0, (byte) 0, true);
                sprites[3] = new AnimatedSprite("0403", (byte) 0, (byte) 0, true);
                sprites[4] = new AnimatedSprite("0403", (byte) 0, (byte) 0, true);
                sprites[5] = new AnimatedSprite("0403", (byte) 0, (byte) 0, true);
                sprites[6] = new AnimatedSprite("0403", (byte) 0, (byte) 0, true);
                sprites[7] = new AnimatedSprite("0403", (byte) 0, (byte) 0, true);
                sprites[8] = new AnimatedSprite("0403", (byte) 0, (byte) 0, true);
                sprites[9] = new AnimatedSprite("0403", (byte) 0, (byte) 0, true);
                sprites[10] = new AnimatedSprite("0403", (byte) 0, (byte) 0, true);
                sprites[11] = new AnimatedSprite("0403", (byte) 0, (byte) 0, true);
                sprites[12] = new AnimatedSprite("0403", (byte) 7, (byte) 0, true);
                sprites[13] = new AnimatedSprite("0403", (byte) 9, (byte) 0, false);
                sprites[14] = new AnimatedSprite("0402", (byte) 6, (byte) 0, true);
                // Sprite 14 stands in for sprite 0 during jumps and the exit; the code swaps
                // visibility between the two whenever one takes over.
                sprites[14].stop();
                sprites[14].visible = false;

                images = new FramedImage[2];
                images[0] = canvas.framedImage("0411");
                images[1] = canvas.framedImage("0410");

                // Rows 2 to 11 start at (0, 0) and receive their real positions in spawnMobs.
                positions = new int[][] {
                        { startPos[0], startPos[1] },
                        { goalPos[0], goalPos[1] },
                        { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
                        { 0, 0 },
                        { bossStart[0], bossStart[1] }
                };

                hudX = hudPos[0] + sprites[13].getWidth();
                hudY = sprites[13].getHeight();

                // spawnSpeeds is {speed in animation 0, speed in other animations, recoil speed in
                // hit animations}; the third value is also the boss's approach speed.
                switch (difficulty) {

                    case 0:
                        spawnSpeeds = new int[] { 5, 5, 4 };
                        bossStep = 3;
                        killScoreFactor = 5;
                        break;

                    case 1:
                        spawnSpeeds = new int[] { 7, 6, 4 };
                        bossStep = 2;
                        killScoreFactor = 10;
                        break;

                    case 2:
                        spawnSpeeds = new int[] { 9, 8, 4 };
                        bossStep = 1;
                        killScoreFactor = 15;
                        break;
                }

                // Needs sprites and positions built first, because it writes mirroring and start
                // positions into both.
                spawnMobs();

                // Clears every row reference of the parsed layers; scene6Map is the same array as
                // grid6[0], so its rows are set to null here too.
                for (int i = 0; i < grid6.length; i++)
                {
                    for (int j = 0; j < grid6[i].length; j++) {
                        grid6[i][j] = null;
                    }
                    grid6[i] = null;
                }

                break;

            case 10:
                scene10Map = GameCanvas.parseLevel(GameCanvas.resource("GTA" + levelNumber))[0][0];
                tileMap = new TileMap(canvas, this, "0900", 16, 16, scene10Map);

                shipPos = new int[] { 56, 32 };
                lanePos = new int[][] { { 32, 120 }, { 80, 120 }, { 128, 120 } };
                rowPos = new int[][] { { 0, 144 }, { 144, 144 } };
                // Sentinel 0 (sprite 5) starts at the left of its row heading right, sentinel 1
                // (sprite 6) at x 144 heading left.
                sentinels = new int[][] {
                        { 5, rowPos[0][0], rowPos[0][1], 1 },
                        { 6, rowPos[1][0], rowPos[1][1], -1 }
                };

                bulletSpawn = new int[][] { { -16, 192 }, { 256, 192 } };
                shipLimits = new int[] { -6, 26, 56, 84 };

                // The bullet starts at the left spawn heading right; respawnBullet just below then
                // picks a side at random.
                bulletData = new int[][] { { bulletSpawn[0][0], bulletSpawn[0][1], 1, 0, 0, 0 } };
                bounds = new int[][] {
                        { 0, canvas.getWidth() / 2 },
                        { canvas.getWidth() / 2, canvas.getWidth() }
                };

                shipHalf = new int[] { 0, 0 };
                bulletCenter = new int[] { 0, 0 };
                shipCenter = new int[] { 0, 0 };

                // Sprites 0 to 2 are the lanes, each on its own step, 3 the ship, 4 the bullet, 5
                // and 6 the sentinels, and 7 and 8 decor.
                sprites = new AnimatedSprite[9];

                sprites[0] = new AnimatedSprite("0902", (byte) 3, (byte) 0, false);
                sprites[0].setStep(0);

                sprites[1] = new AnimatedSprite("0902", (byte) 3, (byte) 0, false);
                sprites[1].setStep(2);

                sprites[2] = new AnimatedSprite("0902", (byte) 3, (byte) 0, false);
                sprites[2].setStep(1);

                sprites[3] = new AnimatedSprite("0901", (byte) 0, (byte) 1, true);
                sprites[4] = new AnimatedSprite("0001", (byte) 1, (byte) 0, false);

                sprites[5] = new AnimatedSprite("0902", (byte) 0, (byte) 0, true);
                sprites[5].mirrored = true;

                sprites[6] = new AnimatedSprite("0902", (byte) 0, (byte) 0, true);
                sprites[7] = new AnimatedSprite("0903", (byte) 0, (byte) 0, false);
                sprites[8] = new AnimatedSprite("0903", (byte) 1, (byte) 0, false);

                respawnBullet();

                // decorXs ends with 144, which paint uses as the y of the tiles rather than as an
                // x.
                decorXs = new int[] { 0, sprites[7].getWidth(), sprites[7].getWidth() * 2, sprites[7].getWidth() * 3, 144 };
                decorPos = new int[] { 16, 128 };

                // Higher difficulty slows climbing, lengthens each fall, speeds the aimed throw
                // and raises the penalty.
                switch (difficulty) {

                    case 0:
                        climbSpeed = 2;
                        fallStep = 4;
                        shotSpeeds = new int[] { 14, 12, 10 };
                        hitPenalty = -30;
                        break;

                    case 1:
                        climbSpeed = 2;
                        fallStep = 5;
                        shotSpeeds = new int[] { 12, 10, 8 };
                        hitPenalty = -40;
                        break;

                    case 2:
                        climbSpeed = 1;
                        fallStep = 6;
                        shotSpeeds = new int[] { 10, 8, 6 };
                        hitPenalty = -50;
                        break;
                }

                break;
        }
    }

    /**
     * Sets loadProgress in steps around the one real piece of work, loadLevel, after the
     * superclass has loaded.
     */
    @Override
    public final void load() {
        super.load();
        loadProgress = 20;
        loadProgress = 40;
        loadLevel();
        loadProgress = 60;
        loadProgress = 80;
        loadProgress = 100;
    }

    /**
     * Releases shared assets, clears the sprite cache and requests garbage collection, then
     * releases only the current mode's arrays; fields of other modes are left as they are.
     */
    @Override
    public final void release() {
        super.release();

        tileMap = null;

        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                if(images != null) images[i].release();
            }
            images = null;
        }

        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null) {
                    sprites[i].release();
                }
            }
            sprites = null;
        }

        // Shared sprites and images are released before the mode-specific arrays.
        releaseArray(positions);
        positions = null;

        AnimatedSprite.clearCache();
        System.gc();

        switch (mode) {

            case 0:
                releaseArray(levelData);
                levelData = null;

                releaseArray(playerPos);
                playerPos = null;

                releaseArray(walkerPos);
                walkerPos = null;

                releaseArray(enemyPos);
                enemyPos = null;

                releaseArray(walkerOffset);
                walkerOffset = null;

                releaseArray(stepHeights);
                stepHeights = null;

                releaseArray(sideSteps);
                sideSteps = null;

                releaseArray(pipeA);
                pipeA = null;

                releaseArray(pipeB);
                pipeB = null;

                releaseArray(pipeC);
                pipeC = null;

                releaseArray(fillOffset);
                fillOffset = null;
                break;

            case 1:
                releaseArray(levelDataAlt);
                levelDataAlt = null;

                releaseArray(titlePosA);
                titlePosA = null;

                releaseArray(titlePosB);
                titlePosB = null;

                releaseArray(stageSlots);
                stageSlots = null;

                releaseArray(stagePoints);
                stagePoints = null;

                releaseArray(extraPosA);
                extraPosA = null;

                releaseArray(extraPosB);
                extraPosB = null;

                releaseArray(dropPos);
                dropPos = null;

                releaseArray(sideVelocity);
                sideVelocity = null;

                releaseArray(dropLimit);
                dropLimit = null;

                releaseArray(exitLimit);
                exitLimit = null;

                releaseArray(blockOffset);
                blockOffset = null;

                releaseArray(moveStep);
                moveStep = null;
                break;

            case 2:
                releaseArray(scene2Map);
                scene2Map = null;

                releaseArray(grid);
                grid = null;

                releaseArray(gridCells);
                gridCells = null;

                releaseArray(enemyGrid);
                enemyGrid = null;

                releaseArray(junctions);
                junctions = null;

                releaseArray(heroGridPos);
                heroGridPos = null;

                releaseArray(spriteOffset);
                spriteOffset = null;

                releaseArray(shotOffset);
                shotOffset = null;

                releaseArray(exitPos);
                exitPos = null;

                releaseArray(shadowA);
                shadowA = null;

                releaseArray(shadowB);
                shadowB = null;

                releaseArray(sortedRows);
                sortedRows = null;

                releaseArray(wallMap);
                wallMap = null;

                releaseArray(origin);
                origin = null;
                break;

            case 3:
                releaseArray(scene3Map);
                scene3Map = null;

                releaseArray(enemyRows);
                enemyRows = null;

                releaseArray(rowPattern);
                rowPattern = null;

                releaseArray(rowSpeeds);
                rowSpeeds = null;

                releaseArray(hudLeftPos);
                hudLeftPos = null;

                releaseArray(hudRightPos);
                hudRightPos = null;

                releaseArray(spawnRow);
                spawnRow = null;

                releaseArray(labelPos);
                labelPos = null;

                releaseArray(barOffsets);
                barOffsets = null;
                break;

            case 6:
                releaseArray(scene6Map);
                scene6Map = null;

                releaseArray(spawnSpeeds);
                spawnSpeeds = null;

                releaseArray(spawnTable);
                spawnTable = null;

                releaseArray(startPos);
                startPos = null;

                releaseArray(goalPos);
                goalPos = null;

                releaseArray(jumpSteps);
                jumpSteps = null;

                releaseArray(spawnIds);
                spawnIds = null;

                releaseArray(sideKinds);
                sideKinds = null;

                releaseArray(stateCodes);
                stateCodes = null;

                releaseArray(pathCodes);
                pathCodes = null;

                releaseArray(spawnEdges);
                spawnEdges = null;

                releaseArray(bossStart);
                bossStart = null;

                releaseArray(bossOffset);
                bossOffset = null;

                releaseArray(lastHit);
                lastHit = null;

                releaseArray(hudPos);
                hudPos = null;

                releaseArray(scorePos);
                scorePos = null;

                scoreLabel = null;
                break;

            case 10:
                releaseArray(scene10Map);
                scene10Map = null;

                releaseArray(shipPos);
                shipPos = null;

                releaseArray(lanePos);
                lanePos = null;

                releaseArray(rowPos);
                rowPos = null;

                releaseArray(sentinels);
                sentinels = null;

                releaseArray(bulletSpawn);
                bulletSpawn = null;

                releaseArray(bulletData);
                bulletData = null;

                releaseArray(bounds);
                bounds = null;

                releaseArray(shipLimits);
                shipLimits = null;

                releaseArray(shipHalf);
                shipHalf = null;

                releaseArray(bulletCenter);
                bulletCenter = null;

                releaseArray(shipCenter);
                shipCenter = null;

                releaseArray(decorXs);
                decorXs = null;

                releaseArray(decorPos);
                decorPos = null;

                releaseArray(shotSpeeds);
                shotSpeeds = null;
                break;
        }
    }

    /**
     * Delegates to the superclass and changes no mode state.
     */
    @Override
    public final void pause() {
        super.pause();
    }

    /**
     * Delegates to the superclass; the mode state is left as it was at pause.
     */
    @Override
    public final void resume() {
        super.resume();
    }

    /**
     * Draws the mode-0 map and covers the band from y 64 to 224 across 240 px; the two panels
     * drawn next, each three nested rectangles, sit at the map's x and 210 px to its right, so
     * they scroll with the map.
     */
    private void drawBackground(final Graphics g) {
        tileMap.draw(g);

        g.setColor(228, 208, 179);
        g.fillRect(0, 64, 240, 160);

        int arrowY = 0;

        g.setColor(0x000000);
        g.fillRect(tileMap.getX(), 0x60, 0x1E, 0x50);
        g.fillRect(tileMap.getX() + 0xD2, 0x60, 0x1E, 0x50);

        g.setColor(0xBFA992);
        g.fillRect(tileMap.getX(), 0x61, 0x1D, 0x4E);
        g.fillRect(tileMap.getX() + 0xD3, 0x61, 0x1D, 0x4E);

        g.setColor(0x238B00);
        g.fillRect(tileMap.getX(), 0x65, 0x19, 0x46);
        g.fillRect(tileMap.getX() + 0xD7, 0x65, 0x19, 0x46);
    }

    /**
     * Adds the map x so the sprite scrolls with the map; drawn only when it overlaps the canvas.
     */
    private void drawPlayerSprite(final Graphics g) {
        sprites[0].x = playerPos[0] + tileMap.getX();
        sprites[0].y = playerPos[1];

        if (sprites[0].overlaps(0, 0, canvas.getWidth(), canvas.getHeight())) sprites[0].draw(g);
    }

    private void drawWalkerSprite(final Graphics g) {
        sprites[1].x = walkerPos[0] + tileMap.getX();
        sprites[1].y = walkerPos[1];

        if (sprites[1].overlaps(0, 0, canvas.getWidth(), canvas.getHeight())) sprites[1].draw(g);
    }

    /**
     * Draw-with-culling helper: positions the sprite and draws it only if it overlaps the canvas
     * rectangle.
     */
    private void drawCulledSprite(final Graphics g, final int idx, final int x, final int y) {
        sprites[idx].x = x;
        sprites[idx].y = y;

        if (sprites[idx].overlaps(0, 0, canvas.getWidth(), canvas.getHeight())) sprites[idx].draw(g);
    }

    /**
     * Pipe positions are already screen coordinates, so no map offset is added.
     */
    private void drawPipeA(final Graphics g) {
        sprites[3].x = pipeA[0];
        sprites[3].y = pipeA[1];

        if (sprites[3].overlaps(0, 0, canvas.getWidth(), canvas.getHeight())) sprites[3].draw(g);
    }

    private void drawPipeB(final Graphics g) {
        sprites[4].x = pipeB[0];
        sprites[4].y = pipeB[1];

        if (sprites[4].overlaps(0, 0, canvas.getWidth(), canvas.getHeight())) sprites[4].draw(g);
    }

    private void drawPipeC(final Graphics g) {
        sprites[5].x = pipeC[0];
        sprites[5].y = pipeC[1];

        if (sprites[5].overlaps(0, 0, canvas.getWidth(), canvas.getHeight())) sprites[5].draw(g);
    }

    /**
     * Draws the map only when its data is non-empty, then fills 192 by 128 px from y 96.
     */
    private void drawPlatform(final Graphics g) {
        if (levelDataAlt != null && levelDataAlt.length > 0) {
            tileMap.draw(g);
        }
        g.setColor(0xCDCDC1);
        g.fillRect(0, 0x60, 0xC0, 0x80);
    }

    /**
     * Draws the two markers meant to sit under the moving sprites; paint calls this before
     * drawDropBlocks.
     */
    private void drawStageSlots(final Graphics g) {
        sprites[5].x = stagePoints[3][0];
        sprites[5].y = stagePoints[3][1];
        sprites[5].draw(g);

        sprites[4].x = stageSlots[0][0];
        sprites[4].y = stageSlots[0][1];
        sprites[4].draw(g);
    }

    /**
     * Draws the remaining markers, skipping stagePoints[3], and the second slot; paint calls this
     * last, so they cover the moving sprites.
     */
    private void drawStagePoints(final Graphics g) {
        for (int i = 0; i < stagePoints.length; i++) {
            if (i == 3) continue;
            sprites[5].x = stagePoints[i][0];
            sprites[5].y = stagePoints[i][1];
            sprites[5].draw(g);
        }

        sprites[4].x = stageSlots[1][0];
        sprites[4].y = stageSlots[1][1];
        sprites[4].draw(g);
    }

    /**
     * The loop skips index 1, so only sprite 0 is drawn here; sprite 1 is drawn by drawDropBlock
     * after the alert.
     */
    private void drawDropBlocks(final Graphics g) {
        if (sprites != null && sprites.length > 0) {
            for (int i = 0; i < 2; i++) {
                if (i == 1) continue;
                sprites[i].x = dropPos[i][0];
                sprites[i].y = dropPos[i][1];
                sprites[i].draw(g);
            }
        }
    }

    private void drawDropBlock(final Graphics g) {
        sprites[1].x = dropPos[1][0];
        sprites[1].y = dropPos[1][1];
        sprites[1].draw(g);
    }

    /**
     * Titles appear only after dropComplete; paint calls drawTitleA before the moving sprites and
     * drawTitleB after them.
     */
    private void drawTitleA(final Graphics g) {
        if (dropComplete) {
            sprites[2].x = titlePosB[0];
            sprites[2].y = titlePosB[1];
            sprites[2].draw(g);
        }
    }

    private void drawTitleB(final Graphics g) {
        if (dropComplete) {
            sprites[3].x = titlePosA[0];
            sprites[3].y = titlePosA[1];
            sprites[3].draw(g);
        }
    }

    private void drawWallA(final Graphics g) {
        tileMap.draw(g);
    }

    /**
     * Guards are drawn at their grid point shifted by spriteOffset; drawGuard1 and drawGuard2 do
     * the same for the other two rows.
     */
    private void drawGuard0(final Graphics g) {
        sprites[0].x = enemyGrid[0][0] + spriteOffset[0];
        sprites[0].y = enemyGrid[0][1] - spriteOffset[1];

        if (sprites[0].overlaps(0, 0, canvas.getWidth(), canvas.getHeight())) sprites[0].draw(g);
    }

    private void drawGuard1(final Graphics g) {
        sprites[1].x = enemyGrid[1][0] + spriteOffset[0];
        sprites[1].y = enemyGrid[1][1] - spriteOffset[1];

        if (sprites[1].overlaps(0, 0, canvas.getWidth(), canvas.getHeight())) sprites[1].draw(g);
    }

    private void drawGuard2(final Graphics g) {
        sprites[2].x = enemyGrid[2][0] + spriteOffset[0];
        sprites[2].y = enemyGrid[2][1] - spriteOffset[1];

        if (sprites[2].overlaps(0, 0, canvas.getWidth(), canvas.getHeight())) sprites[2].draw(g);
    }

    /**
     * The hero uses shotOffset rather than spriteOffset, 8 px right and 46 px up.
     */
    private void drawHero(final Graphics g) {
        sprites[3].x = heroGridPos[0] + shotOffset[0];
        sprites[3].y = heroGridPos[1] - shotOffset[1];

        if (sprites[3].overlaps(0, 0, canvas.getWidth(), canvas.getHeight())) sprites[3].draw(g);
    }

    private void drawFlash(final Graphics g, final int idx, final int x, final int y) {
        sprites[idx].x = x;
        sprites[idx].y = y;

        if (sprites[idx].overlaps(0, 0, canvas.getWidth(), canvas.getHeight())) sprites[idx].draw(g);
    }

    /**
     * Unlike drawFlash, draws without the on-screen test.
     */
    private void drawShadow(final Graphics g, final int idx, final int x, final int y) {
        sprites[idx].x = x;
        sprites[idx].y = y;

        sprites[idx].draw(g);
    }

    private void drawArrow(final Graphics g, final int idx, final int x, final int y) {
        sprites[idx].x = x;
        sprites[idx].y = y;
        sprites[idx].draw(g);
    }

    /**
     * Draws the map twice, at scrollX and one map width to its left; with scrollX kept from 0 up
     * to the width, the two copies cover the strip without a gap. The fills then cover y 80 to 224
     * and a 4 px line at y 92.
     */
    private void drawScrollBg(final Graphics g) {
        tileMap.setPosition(scrollX, 0);
        tileMap.draw(g);

        tileMap.setPosition(scrollX - tileMap.getWidth(), 0);
        tileMap.draw(g);

        g.setColor(0x6FAF05);
        g.fillRect(0, 0x50, 0xC0, 0x90);

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0x5C, 0xC0, 4);
    }

    /**
     * Sprites 0 and 14 share positions[0]; paint draws whichever is visible.
     */
    private void drawJumper(final Graphics g) {
        sprites[0].x = positions[0][0];
        sprites[0].y = positions[0][1];
        sprites[0].draw(g);
    }

    private void drawJumperMove(final Graphics g) {
        sprites[14].x = positions[0][0];
        sprites[14].y = positions[0][1];
        sprites[14].draw(g);
    }

    private void drawImageAt(final Graphics g, final int imageIdx, final int x, final int y) {
        images[imageIdx].setPosition(x, y);
        images[imageIdx].draw(g);
    }

    private void drawFollower(final Graphics g) {
        sprites[1].x = positions[1][0];
        sprites[1].y = positions[1][1];
        sprites[1].draw(g);
    }

    private void drawMob(final Graphics g, final int idx, final int x, final int y) {
        sprites[idx].x = x;
        sprites[idx].y = y;

        if (sprites[idx].overlaps(0, 0, canvas.getWidth(), canvas.getHeight())) sprites[idx].draw(g);
    }

    private void drawKillIcon(final Graphics g, final int x, final int y) {
        sprites[13].x = x;
        sprites[13].y = y;
        sprites[13].draw(g);
    }

    /**
     * Draws the map where it is and only then moves it to (0, 144), so the first frame uses the
     * position from loadLevel and later frames y 144. The fills then cover the top 144 rows and y
     * 208 to 240.
     */
    private void drawSky(final Graphics g) {
        tileMap.draw(g);

        tileMap.setPosition(0, 144);
        g.setColor(0x97D3EB);
        g.fillRect(0, 0, 0xC0, 0x90);

        g.setColor(0xB4B4B4);
        g.fillRect(0, 208, 192, 32);
    }

    private void drawShip(final Graphics g) {
        sprites[3].x = shipPos[0];
        sprites[3].y = shipPos[1];
        sprites[3].draw(g);
    }

    private void drawSentinel(final Graphics g, final int idx, final int x, final int y) {
        sprites[idx].x = x;
        sprites[idx].y = y;
        sprites[idx].draw(g);
    }

    private void drawLane(final Graphics g, final int idx, final int x, final int y) {
        sprites[idx].x = x;
        sprites[idx].y = y;
        sprites[idx].draw(g);
    }

    /**
     * The bullet is culled like the other moving sprites, since it spawns off screen.
     */
    private void drawBullet(final Graphics g) {
        sprites[4].x = bulletData[0][0];
        sprites[4].y = bulletData[0][1];

        if (sprites[4].overlaps(0, 0, canvas.getWidth(), canvas.getHeight())) sprites[4].draw(g);
    }

    private void drawDecor(final Graphics g, final int idx, final int x, final int y) {
        sprites[idx].x = x;
        sprites[idx].y = y;
        sprites[idx].draw(g);
    }

    /**
     * Covers y 48 to 224 and draws a 4 px line at y 60 over the map.
     */
    private void drawField(final Graphics g) {
        tileMap.draw(g);

        g.setColor(0x6FAF05);
        g.fillRect(0, 0x30, 0xC0, 0xB0);

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0x3C, 0xC0, 4);
    }

    private void drawHopper(final Graphics g, final int idx, final int x, final int y) {
        sprites[idx].x = x;
        sprites[idx].y = y;

        if (sprites[idx].overlaps(0, 0, canvas.getWidth(), canvas.getHeight())) sprites[idx].draw(g);
    }

    private void drawHudImage(final Graphics g, final int imageIdx, final int x, final int y) {
        images[imageIdx].setPosition(x, y);
        images[imageIdx].draw(g);
    }

    /**
     * Runs the superclass handler first and reacts only while the scene is running; keys[0] is the
     * key code, and each mode reads only the codes in its branch.
     */
    @Override
    public final void keyPressed(final int[] keys) {
        super.keyPressed(keys);

        if (isRunning()) {
            switch (mode) {

                case 0:
                    // Key -5 after a win sets levelEnded; tick() already sets it when the win is
                    // recorded.
                    if (keys[0] == -5 && finished) {
                        levelEnded = true;
                    }
                    break;

                case 1:
                    // Key -5 during play starts moving dropPos[0]; keyReleased stops it.
                    if (keys[0] == -5) {
                        if (subPhase == 1 && isRunning()) {
                            dropping = true;
                            sprites[0].startAnimation((byte) 0, (byte) 0, (byte) 0);
                            sprites[0].play();
                        }
                    }
                    break;

                case 3:
                    // Keys -1 and -5 count up and -2 counts down, within 0 to 99, until the wave
                    // is over; each accepted press asks for the HUD bump.
                    if (keys[0] == -1 && hitCount < 99 && !waveDone) {
                        hitCount++;
                        bumpRequested = true;
                    }
                    if (keys[0] == -2 && hitCount > 0 && !waveDone) {
                        hitCount--;
                        bumpRequested = true;
                    }
                    if (keys[0] == -5 && hitCount < 99 && !waveDone) {
                        hitCount++;
                        bumpRequested = true;
                    }
                    break;

                case 2:
                    // Key -5 acts in the hero's facing direction. For each guard the outer test
                    // asks whether it is not within 64 px ahead on the hero's row or column; if
                    // so, the inner test catches the hero when the hero lies within 64 px in front
                    // of that guard. A guard ahead can be shot only if it is guard 2 and not
                    // heading toward the hero; any other guard ahead catches the hero.
                    if (keys[0] == -5 && subState == 0 && !caught) {

                        if (heroDir == 0) {
                            for (int i = 0; i < enemyGrid.length; i++) {
                                // Example for heroDir 0: hero at (100, 144) and guard 2 at (140,
                                // 144) heading +y. 100 >= 140, 164 <= 140 and a different row are
                                // all false, so the else branch runs and, since direction 1
                                // differs from 2, the shot lands.
                                if (heroGridPos[0] >= enemyGrid[i][0] || heroGridPos[0] + 64 <= enemyGrid[i][0] || heroGridPos[1] != enemyGrid[i][1]) {
                                    if ((enemyGrid[i][5] == 0 && heroGridPos[0] < enemyGrid[i][0] + 64 && heroGridPos[0] > enemyGrid[i][0] && heroGridPos[1] == enemyGrid[i][1])
                                            || (enemyGrid[i][5] == 1 && heroGridPos[1] < enemyGrid[i][1] + 64 && heroGridPos[1] > enemyGrid[i][1] && heroGridPos[0] == enemyGrid[i][0])
                                            || (enemyGrid[i][5] == 2 && heroGridPos[0] > enemyGrid[i][0] - 64 && heroGridPos[0] < enemyGrid[i][0] && heroGridPos[1] == enemyGrid[i][1])
                                            || (enemyGrid[i][5] == 3 && heroGridPos[1] > enemyGrid[i][1] - 64 && heroGridPos[1] < enemyGrid[i][1] && heroGridPos[0] == enemyGrid[i][0])) {
                                        caught = true;
                                        sprites[3].startAnimation((byte) 7, (byte) 0, (byte) 1);
                                        sprites[3].mirrored = true;
                                        sprites[3].play();
                                    }
                                } else {
                                    if (i == 2 && enemyGrid[i][5] != 2) {
                                        shotFired = true;
                                        canvas.vibrate(500);
                                        sprites[2].startAnimation((byte) 7, (byte) 0, (byte) 1);
                                        sprites[2].mirrored = true;
                                    } else {
                                        caught = true;
                                        sprites[3].startAnimation((byte) 7, (byte) 0, (byte) 1);
                                        sprites[3].mirrored = true;
                                        sprites[3].play();
                                    }
                                }
                            }
                        } else if (heroDir == 1) {
                            for (int i = 0; i < enemyGrid.length; i++) {
                                if (heroGridPos[1] >= enemyGrid[i][1] || heroGridPos[1] + 64 <= enemyGrid[i][1] || heroGridPos[0] != enemyGrid[i][0]) {
                                    if ((enemyGrid[i][5] == 0 && heroGridPos[0] < enemyGrid[i][0] + 64 && heroGridPos[0] > enemyGrid[i][0] && heroGridPos[1] == enemyGrid[i][1])
                                            || (enemyGrid[i][5] == 1 && heroGridPos[1] < enemyGrid[i][1] + 64 && heroGridPos[1] > enemyGrid[i][1] && heroGridPos[0] == enemyGrid[i][0])
                                            || (enemyGrid[i][5] == 2 && heroGridPos[0] > enemyGrid[i][0] - 64 && heroGridPos[0] < enemyGrid[i][0] && heroGridPos[1] == enemyGrid[i][1])
                                            || (enemyGrid[i][5] == 3 && heroGridPos[1] > enemyGrid[i][1] - 64 && heroGridPos[1] < enemyGrid[i][1] && heroGridPos[0] == enemyGrid[i][0])) {
                                        caught = true;
                                        sprites[3].startAnimation((byte) 6, (byte) 0, (byte) 1);
                                        sprites[3].mirrored = false;
                                        sprites[3].play();
                                    }
                                } else {
                                    if (i == 2 && enemyGrid[i][5] != 3) {
                                        shotFired = true;
                                        canvas.vibrate(500);
                                        sprites[2].startAnimation((byte) 8, (byte) 0, (byte) 1);
                                        sprites[2].mirrored = false;
                                    } else {
                                        caught = true;
                                        sprites[3].startAnimation((byte) 6, (byte) 0, (byte) 1);
                                        sprites[3].mirrored = false;
                                        sprites[3].play();
                                    }
                                }
                            }
                        } else if (heroDir == 2) {
                            for (int i = 0; i < enemyGrid.length; i++) {
                                if (heroGridPos[0] <= enemyGrid[i][0] || heroGridPos[0] - 64 >= enemyGrid[i][0] || heroGridPos[1] != enemyGrid[i][1]) {
                                    if ((enemyGrid[i][5] == 0 && heroGridPos[0] < enemyGrid[i][0] + 64 && heroGridPos[0] > enemyGrid[i][0] && heroGridPos[1] == enemyGrid[i][1])
                                            || (enemyGrid[i][5] == 1 && heroGridPos[1] < enemyGrid[i][1] + 64 && heroGridPos[1] > enemyGrid[i][1] && heroGridPos[0] == enemyGrid[i][0])
                                            || (enemyGrid[i][5] == 2 && heroGridPos[0] > enemyGrid[i][0] - 64 && heroGridPos[0] < enemyGrid[i][0] && heroGridPos[1] == enemyGrid[i][1])
                                            || (enemyGrid[i][5] == 3 && heroGridPos[1] > enemyGrid[i][1] - 64 && heroGridPos[1] < enemyGrid[i][1] && heroGridPos[0] == enemyGrid[i][0])) {
                                        caught = true;
                                        sprites[3].startAnimation((byte) 7, (byte) 0, (byte) 1);
                                        sprites[3].mirrored = false;
                                        sprites[3].play();
                                    }
                                } else {
                                    if (i == 2 && enemyGrid[i][5] != 0) {
                                        shotFired = true;
                                        canvas.vibrate(500);
                                        sprites[2].startAnimation((byte) 7, (byte) 0, (byte) 1);
                                        sprites[2].mirrored = false;
                                    } else {
                                        caught = true;
                                        sprites[3].startAnimation((byte) 7, (byte) 0, (byte) 1);
                                        sprites[3].mirrored = false;
                                        sprites[3].play();
                                    }
                                }
                            }
                        } else if (heroDir == 3) {
                            for (int i = 0; i < enemyGrid.length; i++) {
                                if (heroGridPos[1] <= enemyGrid[i][1] || heroGridPos[1] - 64 >= enemyGrid[i][1] || heroGridPos[0] != enemyGrid[i][0]) {
                                    if ((enemyGrid[i][5] == 0 && heroGridPos[0] < enemyGrid[i][0] + 64 && heroGridPos[0] > enemyGrid[i][0] && heroGridPos[1] == enemyGrid[i][1])
                                            || (enemyGrid[i][5] == 1 && heroGridPos[1] < enemyGrid[i][1] + 64 && heroGridPos[1] > enemyGrid[i][1] && heroGridPos[0] == enemyGrid[i][0])
                                            || (enemyGrid[i][5] == 2 && heroGridPos[0] > enemyGrid[i][0] - 64 && heroGridPos[0] < enemyGrid[i][0] && heroGridPos[1] == enemyGrid[i][1])
                                            || (enemyGrid[i][5] == 3 && heroGridPos[1] > enemyGrid[i][1] - 64 && heroGridPos[1] < enemyGrid[i][1] && heroGridPos[0] == enemyGrid[i][0])) {
                                        caught = true;
                                        sprites[3].startAnimation((byte) 8, (byte) 0, (byte) 1);
                                        sprites[3].mirrored = false;
                                        sprites[3].play();
                                    }
                                } else {
                                    if (i == 2 && enemyGrid[i][5] != 1) {
                                        shotFired = true;
                                        canvas.vibrate(500);
                                        sprites[2].startAnimation((byte) 9, (byte) 0, (byte) 1);
                                        sprites[2].mirrored = false;
                                    } else {
                                        caught = true;
                                        sprites[3].startAnimation((byte) 8, (byte) 0, (byte) 1);
                                        sprites[3].mirrored = false;
                                        sprites[3].play();
                                    }
                                }
                            }
                        }

                        // Set whatever the outcome, so updateGrid plays the action animation and
                        // keyHeld ignores movement until it ends.
                        movePending = true;
                    } else if (subState == 2) return;
                    break;

                case 6:
                    // No input while hit or exiting.
                    if (playerHit || exiting) break;

                    // On the ground (y equal to startPos[1]) key -5 or -1 starts a jump; in the
                    // air key -5 starts a dive. Sprite 14 takes over from sprite 0 for both.
                    if ((keys[0] == -5 || keys[0] == -1) && positions[0][1] == startPos[1]) {
                        sprites[0].visible = false;
                        sprites[14].visible = true;
                        sprites[14].startAnimation((byte) 6, (byte) 0, (byte) 0);
                        sprites[0].stop();
                        sprites[14].play();
                        inAttack = true;
                    } else if (keys[0] == -5) {
                        sprites[0].visible = false;
                        sprites[14].visible = true;
                        sprites[14].startAnimation((byte) 7, (byte) 0, (byte) 0);
                        sprites[0].stop();
                        sprites[14].play();
                        diving = true;
                    }
                    break;

                case 10:
                    // Key -3 moves one lane toward index 0 and -4 toward index 2; both are refused
                    // mid-switch, while climbing, while hit and in phases 1 and 2. mirrored
                    // records the direction, and updateLaneSwitch uses it for the landing x.
                    if (keys[0] == -3 && laneIndex > 0 && !switchingLane && !climbing && !shipHit && phase != 1 && phase != 2) {
                        laneIndex--;
                        sprites[3].play();
                        sprites[3].startAnimation((byte) 1, (byte) 0, (byte) 2);
                        sprites[3].mirrored = false;
                        switchingLane = true;
                    }

                    if (keys[0] == -4 && laneIndex < 2 && !switchingLane && !climbing && !shipHit && phase != 1 && phase != 2) {
                        laneIndex++;
                        sprites[3].play();
                        sprites[3].startAnimation((byte) 1, (byte) 0, (byte) 2);
                        sprites[3].mirrored = true;
                        switchingLane = true;
                    }
                    break;
            }
        }
    }

    /**
     * Runs the superclass handler first and reacts only while the scene is running.
     */
    @Override
    public final void keyReleased(final int[] keys) {
        super.keyReleased(keys);

        if (isRunning()) {
            switch (mode) {

                case 0:
                    if (stage == 0) {
                        // Releasing key -5 ends a pump hold: hitTimer and pipeMoves reset so the
                        // next hold recomputes the approach, and the pipes jump off screen on the
                        // side away from the walker, x 256 when it is in the left half and -64
                        // otherwise.
                        if (keys[0] == -5) {
                            sprites[0].startAnimation((byte) 7, (byte) 0, (byte) 0);
                            if (sprites[3].animation == 9) {
                                sprites[3].startAnimation((byte) 10, (byte) 0, (byte) 1);
                            }
                            hitTimer = 0;
                            pipeMoves = 0;
                            if (walkerPos[0] + tileMap.getX() < canvas.getWidth() / 2) {
                                pipeA[0] = 256;
                                pipeB[0] = 256;
                                pipeC[0] = 256;
                            } else if (walkerPos[0] + tileMap.getX() >= canvas.getWidth() / 2) {
                                pipeA[0] = -64;
                                pipeB[0] = -64;
                                pipeC[0] = -64;
                            }
                        } else if (keys[0] == -3) {
                            // Releasing -3 or -4 returns the player to animation 7 and restarts
                            // the hold count used for speed changes.
                            sprites[0].startAnimation((byte) 7, (byte) 1, (byte) 0);
                            stepCounter = 0;
                        } else if (keys[0] == -4) {
                            sprites[0].startAnimation((byte) 7, (byte) 1, (byte) 0);
                            stepCounter = 0;
                        }
                    }
                    break;

                case 1:
                    // Releasing key -5 stops the move and plays animation 1; updatePhase switches
                    // to animation 3 when it ends.
                    if (subPhase == 1 && isRunning() && keys[0] == -5 && dropping) {
                        dropping = false;
                        sprites[0].startAnimation((byte) 1, (byte) 0, (byte) 1);
                        sprites[0].play();
                    }
                    break;

                case 3:
                break;

                case 2:
                    // In subState 0 a released key stops the hero, unless it was -5 or an action
                    // is still running.
                    if (subState == 0) {
                        if (keys[0] == -5 || movePending) break;
                        sprites[3].stop();
                        lastDir = 0;
                    } else if (subState == 1) {
                        // In subState 1 releasing -5 ends the hold and resets the hero; below, the
                        // three flashes are hidden and their offsets zeroed so the next hold
                        // restarts the chain.
                        if (keys[0] == -5) {
                            movePending = false;
                            sprites[3].startAnimation((byte) 3, (byte) 0, (byte) 0);
                            sprites[3].stop();
                        } else if (!movePending) {
                            sprites[3].stop();
                            lastDir = 0;
                        }

                        if (keys[0] == -5) {
                            sprites[4].startAnimation((byte) 14, (byte) 0, (byte) 1);
                            sprites[4].stop();
                            sprites[4].visible = false;
                            sprites[5].startAnimation((byte) 16, (byte) 0, (byte) 1);
                            sprites[5].stop();
                            sprites[5].visible = false;
                            sprites[6].startAnimation((byte) 14, (byte) 0, (byte) 1);
                            sprites[6].stop();
                            sprites[6].visible = false;
                            flashA = 0;
                            flashB = 0;
                            flashC = 0;
                        }
                    }
                    break;

                case 6:
                    // Only the left key's release is tracked, for the follower's knock-back
                    // strength.
                    if (keys[0] == -3) {
                        leftHeld = false;
                    } else if (keys[0] == -4) {
                        return;
                    }
                    break;

                case 10:
                    // Releasing a vertical key or -5 stops the ship's climb animation, except
                    // during a hit or in phases 1 and 2.
                    if (keys[0] == -1 || keys[0] == -2 || keys[0] == -5) {
                        if (climbing && !shipHit && phase != 1 && phase != 2) {
                            sprites[3].stop();
                            climbing = false;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs the superclass handler first and reacts only while the scene is running; keys[0] is the
     * held key code. In mode 2 it may call itself with a substitute key to slide the hero around a
     * corner.
     */
    @Override
    public final void keyHeld(final int[] keys) {
        super.keyHeld(keys);

        if (isRunning()) {
            switch (mode) {

                case 0:
                    if (stage == 0) {
                        // Pump: key -5 held while walkerPos[0] - 15 < playerPos[0] < walkerPos[0]
                        // and the walker is engaged; the break below skips the steering code for
                        // that tick.
                        if (keys[0] == -5 && walkerPos[0] - 15 < playerPos[0] && walkerPos[0] > playerPos[0] && stage != 1 && walkerEngaged) {
                            if (sprites[0].animation != 4) {
                                if (sprites[0].animation != 0) {
                                    sprites[0].startAnimation((byte) 0, (byte) 0, (byte) 1);
                                }
                                // Player steps run 0, 1, 2, 3 and then alternate between 2 and 3
                                // while the key stays held.
                                if (sprites[0].step == 0) {
                                    sprites[0].setStep(1);
                                } else if (sprites[0].step == 1) {
                                    sprites[0].setStep(2);
                                } else if (sprites[0].step == 2) {
                                    sprites[0].setStep(3);
                                } else if (sprites[0].step == 3) {
                                    sprites[0].setStep(2);
                                }
                                // Seeing the walker's animation 2 at step 2 during a pump starts
                                // the grab (stage 1), which tick() later turns into a loss.
                                if (sprites[1].animation == 2 && sprites[1].step == 2 && stage == 0) {
                                    stage = 1;
                                    grabbed = true;
                                }
                                sprites[3].play();
                                if (sprites[3].animation == 10) {
                                    sprites[3].startAnimation((byte) 9, (byte) 0, (byte) 1);
                                }
                                // A lift happens when the pump sprite is at step 2 of animation 9
                                // and the walker is not in animation 2; pumpCounter spaces the
                                // lifts on higher difficulty.
                                if (sprites[3].animation == 9 && sprites[3].step == 2 && sprites[1].animation != 2) {
                                    switch (difficulty) {
                                        case 0:
                                            pipeA[1] -= pumpStep;
                                            pipeC[1] -= pumpStep;
                                            break;

                                        case 1:
                                            if (pumpCounter == 2) {
                                                pipeA[1] -= pumpStep;
                                                pipeC[1] -= pumpStep;
                                                pumpCounter = 0;
                                            } else {
                                                pumpCounter++;
                                            }
                                            break;

                                        case 2:
                                            if (pumpCounter == 4) {
                                                pipeA[1] -= pumpStep;
                                                pipeC[1] -= pumpStep;
                                                pumpCounter = 0;
                                            } else {
                                                pumpCounter++;
                                            }
                                            break;
                                    }
                                }
                                // Pipes slide toward a point 32 px right of the walker's screen x.
                                // From the right, pipeStep = (pipeB x - target) / 5, for example
                                // (256 - 112) / 5 = 28 for a walker at screen x 80, giving at most
                                // 5 moves that end at 116.
                                if (walkerPos[0] + tileMap.getX() <= canvas.getWidth() / 2) {
                                    if (hitTimer == 0) {
                                        pipeStep = (pipeB[0] - (walkerPos[0] + tileMap.getX() + 32)) / 5;
                                        hitTimer++;
                                    }
                                    if (pipeB[0] > walkerPos[0] + tileMap.getX() + 32 && pipeMoves < 5) {
                                        pipeA[0] -= pipeStep;
                                        pipeB[0] -= pipeStep;
                                        pipeC[0] -= pipeStep;
                                        pipeMoves++;
                                    }
                                } else if (walkerPos[0] + tileMap.getX() > canvas.getWidth() / 2) {
                                    // From the left the pipes aim so their right edge plus 32 px
                                    // meets the walker; with a 20 px wide sprite, a walker at
                                    // screen x 150 and pipes at -64 give (150 + 64 - 20 - 32) / 4
                                    // = 40 per move, at most 4 moves.
                                    if (hitTimer == 0) {
                                        pipeStep = (walkerPos[0] + tileMap.getX() - pipeB[0] - sprites[4].getWidth() - 32) / 4;
                                        hitTimer++;
                                    }
                                    if (pipeB[0] + sprites[4].getWidth() + 32 < walkerPos[0] + tileMap.getX() && pipeMoves < 4) {
                                        pipeA[0] += pipeStep;
                                        pipeB[0] += pipeStep;
                                        pipeC[0] += pipeStep;
                                        pipeMoves++;
                                    }
                                }
                                // Marks that this engagement saw pipe movement, which updatePump
                                // needs before it shows the prompt and to avoid the timeout reset.
                                pipeMoved = true;
                            }
                            break;
                        }

                        // Key -5 out of range plays animation 1 and nothing else.
                        if (keys[0] == -5 && (walkerPos[0] - 15 > playerPos[0] || walkerPos[0] < playerPos[0]) && stage != 1) {
                            sprites[0].startAnimation((byte) 1, (byte) 0, (byte) 1);
                            break;
                        }

                        // Steering with -3 or -4 switches to animation 4 and shifts sideSpeedIndex
                        // by one roughly every fourth held tick, since stepCounter must exceed 3
                        // and is zeroed at each change. Holding also clears walkerStopped, so
                        // updatePump does not ease the speed meanwhile.
                        if (sprites[0].animation != 0 && !finished && !failed && stage == 0) {
                            if (keys[0] == -3) {
                                walkerStopped = false;
                                if (sprites[0].animation == 7 && sprites[0].animation != 4) {
                                    sprites[0].startAnimation((byte) 4, (byte) 1, (byte) 0);
                                }
                                if (sprites[0].animation == 4 && sideSpeedIndex > 0 && stepCounter > 3) {
                                    sideSpeedIndex--;
                                    stepCounter = 0;
                                }
                            } else if (keys[0] == -4) {
                                walkerStopped = false;
                                if (sprites[0].animation == 7 && sprites[0].animation != 4) {
                                    sprites[0].startAnimation((byte) 4, (byte) 1, (byte) 0);
                                }
                                if (sprites[0].animation == 4 && sideSpeedIndex < 6 && stepCounter > 3) {
                                    sideSpeedIndex++;
                                    stepCounter = 0;
                                }
                            }
                            stepCounter++;
                        }
                    }
                    break;

                case 1:
                break;

                case 3:
                break;

                case 2:
                    // Holding -5 after the shot plays animation 13, blocks movement through
                    // movePending and advances the progress value shadowB[1].
                    if (subState == 1 && !caught && keys[0] == -5) {
                        if (sprites[3].animation != 13 && sprites[3].animation != 13) {
                            sprites[3].startAnimation((byte) 13, (byte) 0, (byte) 0);
                        }

                        movePending = true;
                        dropTicks++;

                        // The drop advances one pixel every 3, 6 or 9 held ticks. The level ends
                        // when shadowB[1] passes 48 (see tick()).
                        switch (difficulty) {

                            case 0:
                                if (dropTicks > 2) {
                                    shadowB[1]++;
                                    dropTicks = 0;
                                }
                                break;

                            case 1:
                                if (dropTicks > 5) {
                                    shadowB[1]++;
                                    dropTicks = 0;
                                }
                                break;

                            case 2:
                                if (dropTicks > 8) {
                                    shadowB[1]++;
                                    dropTicks = 0;
                                }
                                break;
                        }

                        // Flash chain: each flash grows 2 px per held tick up to 32, and the next
                        // starts on the tick the previous reaches 16, so flashB starts on the 8th
                        // tick and flashC on the 15th; on the 30th flashC passes 30 and all three
                        // reset, repeating the chain every 30 held ticks.
                        if (flashA <= 30) {
                            sprites[4].play();
                            sprites[4].visible = true;
                            flashA += 2;
                        }

                        if ((flashA >= 15 || flashB > 0) && flashB <= 30) {
                            sprites[5].play();
                            sprites[5].visible = true;
                            flashB += 2;
                        }

                        if ((flashB >= 15 || flashC > 0) && flashC <= 30) {
                            sprites[6].play();
                            sprites[6].visible = true;
                            flashC += 2;
                        }

                        if (flashC > 30) {
                            sprites[4].startAnimation((byte) 14, (byte) 0, (byte) 1);
                            sprites[4].stop();
                            sprites[4].visible = false;
                            flashA = 0;

                            sprites[5].startAnimation((byte) 16, (byte) 0, (byte) 1);
                            sprites[5].stop();
                            sprites[5].visible = false;
                            flashB = 0;

                            sprites[6].startAnimation((byte) 14, (byte) 0, (byte) 1);
                            sprites[6].stop();
                            sprites[6].visible = false;
                            flashC = 0;
                        }
                    }

                    // Movement runs only when no action is pending and the hero is free. For each
                    // direction the two cells just beyond the leading edge are read: two walls
                    // stop the move, two free cells move the hero one cell, and one wall re-enters
                    // keyHeld with a perpendicular key so the hero slides around the corner.
                    if (!movePending && !caught) {
                        if (keys[0] == -3) {
                            // Column 0 is the left limit, so the left move is skipped there.
                            if (gridCells[0][0] - 1 >= 0) {
                                if (wallMap[gridCells[0][1]][gridCells[0][0] - 1] == 1 && wallMap[gridCells[1][1]][gridCells[1][0] - 1] == 1) break;

                                if (wallMap[gridCells[0][1]][gridCells[0][0] - 1] == 0 && wallMap[gridCells[1][1]][gridCells[1][0] - 1] == 0) {
                                    if (subState == 0) {
                                        if (sprites[3].animation != 1) {
                                            sprites[3].startAnimation((byte) 1, (byte) 0, (byte) 0);
                                        }
                                        sprites[3].mirrored = false;
                                    } else if (subState == 1) {
                                        if (sprites[3].animation != 4) {
                                            sprites[3].startAnimation((byte) 4, (byte) 0, (byte) 0);
                                        }
                                        sprites[3].mirrored = true;
                                    }
                                    sprites[3].play();
                                    lastDir = -3;
                                    heroDir = 2;
                                    shiftGridOrigin(lastDir);
                                } else if (wallMap[gridCells[0][1]][gridCells[0][0] - 1] == 0 && wallMap[gridCells[1][1]][gridCells[1][0] - 1] == 1) {
                                    // Top side free and bottom blocked slides the hero up with -1;
                                    // the reverse case below slides it down with -2.
                                    keyHeld(new int[] { -1 });
                                } else if (wallMap[gridCells[0][1]][gridCells[0][0] - 1] == 1 && wallMap[gridCells[1][1]][gridCells[1][0] - 1] == 0) {
                                    keyHeld(new int[] { -2 });
                                }
                            }
                        } else if (keys[0] == -4) {
                            // Right tests the cells beyond corners 2 and 3; columns stop at 59.
                            if (gridCells[2][0] + 1 < 60) {
                                if (wallMap[gridCells[2][1]][gridCells[2][0] + 1] == 1 && wallMap[gridCells[3][1]][gridCells[3][0] + 1] == 1) break;

                                if (wallMap[gridCells[2][1]][gridCells[2][0] + 1] == 0 && wallMap[gridCells[3][1]][gridCells[3][0] + 1] == 0) {
                                    if (subState == 0) {
                                        if (sprites[3].animation != 1) {
                                            sprites[3].startAnimation((byte) 1, (byte) 0, (byte) 0);
                                        }
                                        sprites[3].mirrored = true;
                                    } else if (subState == 1) {
                                        if (sprites[3].animation != 4) {
                                            sprites[3].startAnimation((byte) 4, (byte) 0, (byte) 0);
                                        }
                                        sprites[3].mirrored = false;
                                    }
                                    sprites[3].play();
                                    lastDir = -4;
                                    heroDir = 0;
                                    shiftGridOrigin(lastDir);
                                } else if (wallMap[gridCells[2][1]][gridCells[2][0] + 1] == 0 && wallMap[gridCells[3][1]][gridCells[3][0] + 1] == 1) {
                                    keyHeld(new int[] { -1 });
                                } else if (wallMap[gridCells[2][1]][gridCells[2][0] + 1] == 1 && wallMap[gridCells[3][1]][gridCells[3][0] + 1] == 0) {
                                    keyHeld(new int[] { -2 });
                                }
                            }
                        } else if (keys[0] == -1) {
                            // Up tests the cells above corners 0 and 2; a wall in the middle
                            // column above, at the average of their columns, also stops the move,
                            // and that return leaves keyHeld entirely.
                            if (gridCells[0][1] - 1 >= 0) {
                                if (wallMap[gridCells[0][1] - 1][gridCells[0][0]] == 1 && wallMap[gridCells[2][1] - 1][gridCells[2][0]] == 1) break;

                                if (wallMap[gridCells[0][1] - 1][gridCells[0][0]] == 0 && wallMap[gridCells[2][1] - 1][gridCells[2][0]] == 0) {
                                    if (wallMap[gridCells[0][1] - 1][(gridCells[0][0] + gridCells[2][0]) / 2] == 1) return;

                                    if (subState == 0) {
                                        if (sprites[3].animation != 2) {
                                            sprites[3].startAnimation((byte) 2, (byte) 0, (byte) 0);
                                        }
                                    } else if (subState == 1 && sprites[3].animation != 3) {
                                        sprites[3].startAnimation((byte) 3, (byte) 0, (byte) 0);
                                    }
                                    sprites[3].mirrored = false;

                                    sprites[3].play();
                                    lastDir = -1;
                                    heroDir = 3;
                                    shiftGridOrigin(lastDir);
                                } else if (wallMap[gridCells[0][1] - 1][gridCells[0][0]] == 0 && wallMap[gridCells[2][1] - 1][gridCells[2][0]] == 1) {
                                    keyHeld(new int[] { -3 });
                                } else if (wallMap[gridCells[0][1] - 1][gridCells[0][0]] == 1 && wallMap[gridCells[2][1] - 1][gridCells[2][0]] == 0) {
                                    keyHeld(new int[] { -4 });
                                }
                            }
                        } else if (keys[0] == -2) {
                            // Down tests the cells below corners 1 and 3, with rows stopping at
                            // 75, and applies the same middle-column check.
                            if (gridCells[1][1] + 1 < 76) {
                                if (wallMap[gridCells[1][1] + 1][gridCells[1][0]] == 1 && wallMap[gridCells[3][1] + 1][gridCells[3][0]] == 1) break;

                                if (wallMap[gridCells[1][1] + 1][gridCells[1][0]] == 0 && wallMap[gridCells[3][1] + 1][gridCells[3][0]] == 0) {
                                    if (wallMap[gridCells[1][1] + 1][(gridCells[1][0] + gridCells[3][0]) / 2] == 1) return;

                                    if (subState == 0) {
                                        if (sprites[3].animation != 0) {
                                            sprites[3].startAnimation((byte) 0, (byte) 0, (byte) 0);
                                        }
                                    } else if (subState == 1 && sprites[3].animation != 5) {
                                        sprites[3].startAnimation((byte) 5, (byte) 0, (byte) 0);
                                    }

                                    sprites[3].mirrored = false;
                                    sprites[3].play();
                                    lastDir = -2;
                                    heroDir = 1;
                                    shiftGridOrigin(lastDir);
                                } else if (wallMap[gridCells[1][1] + 1][gridCells[1][0]] == 0 && wallMap[gridCells[3][1] + 1][gridCells[3][0]] == 1) {
                                    keyHeld(new int[] { -3 });
                                } else if (wallMap[gridCells[1][1] + 1][gridCells[1][0]] == 1 && wallMap[gridCells[3][1] + 1][gridCells[3][0]] == 0) {
                                    keyHeld(new int[] { -4 });
                                }
                            }
                        }
                    }
                    break;

                case 6:
                    // Left moves only while x stays above 0, right only while x stays below the
                    // canvas width minus 40.
                    if (playerHit || exiting) break;
                    if (keys[0] == -3) {
                        leftHeld = true;
                        if (positions[0][0] - sideStep > 0) {
                            positions[0][0] -= sideStep;
                        }
                    } else if (keys[0] == -4) {
                        if (positions[0][0] + sideStep < canvas.getWidth() - 40) {
                            positions[0][0] += sideStep;
                        }
                    }
                    break;

                case 10:
                    // Holding -1 or -5 climbs by climbSpeed until shipLimits[0] and -2 descends
                    // until shipLimits[3]; at a limit, or mid-switch, the climb animation stops.
                    if ((keys[0] == -1 || keys[0] == -5) && !shipHit && phase != 1 && phase != 2) {
                        if (shipPos[1] > shipLimits[0] && !switchingLane) {
                            shipPos[1] -= climbSpeed;
                            sprites[3].play();
                            sprites[3].startAnimation((byte) 0, (byte) 1, (byte) 0);
                            climbing = true;
                        } else {
                            if (climbing) {
                                sprites[3].stop();
                            }
                        }
                    }

                    if (keys[0] == -2 && !shipHit && phase != 1 && phase != 2) {
                        if (shipPos[1] < shipLimits[3] && !switchingLane) {
                            shipPos[1] += climbSpeed;
                            sprites[3].play();
                            sprites[3].startAnimation((byte) 0, (byte) 1, (byte) 0);
                            climbing = true;
                        } else {
                            if (climbing) {
                                sprites[3].stop();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Ignores the listener and stores nothing.
     */
    @Override
    public final void setListener(final SceneListener listener) {
    }

    /**
     * Mode 0 per-tick logic, called from tick() after the sprites advance. Stage 0 runs the
     * scroll, the enemy patrol, the walker's approach and engagement cycle and the speed easing;
     * stage 1 plays the grab.
     */
    private void updatePump() {
        if (stage == 0) {

            // Until a pump hold moves the pipes, they wait off screen on the side away from the
            // walker, matching keyReleased.
            if (!pipeMoved) {
                if (walkerPos[0] + tileMap.getX() <= canvas.getWidth() / 2) {
                    pipeA[0] = 256;
                    pipeB[0] = 256;
                    pipeC[0] = 256;
                } else if (walkerPos[0] + tileMap.getX() > canvas.getWidth() / 2) {
                    pipeA[0] = -64;
                    pipeB[0] = -64;
                    pipeC[0] = -64;
                }
            }

            // The map moves by the negated player speed, but only while it keeps covering the
            // screen: rightward while its x stays below 0, leftward while its right edge stays
            // beyond the canvas width. At index 0 (-3) with the map at x -40, it moves to -37.
            if (tileMap.getX() + sideSteps[sideSpeedIndex] * -1 < 0 && sideSteps[sideSpeedIndex] * -1 > 0) {
                tileMap.setPosition(tileMap.getX() + sideSteps[sideSpeedIndex] * -1, tileMap.getY());
            } else if (tileMap.getWidth() - tileMap.getX() * -1 + sideSteps[sideSpeedIndex] * -1 > canvas.getWidth() && sideSteps[sideSpeedIndex] * -1 < 0) {
                tileMap.setPosition(tileMap.getX() + sideSteps[sideSpeedIndex] * -1, tileMap.getY());
            }

            // The enemy patrols only while unarmed, bouncing at 0 and at the map width minus its
            // own width.
            if (!shotArmed) {
                enemyPos[0] += enemyStep * enemyDir;
                if (enemyPos[0] <= 0 && enemyDir == -1 || enemyPos[0] >= tileMap.getWidth() - sprites[2].getWidth() && enemyDir == 1) {
                    enemyDir *= -1;
                    if (enemyDir == -1) {
                        sprites[2].mirrored = true;
                    } else {
                        sprites[2].mirrored = false;
                    }
                }

                // Arms on a roll of 1 among 0 to 99, or else after shotCooldown idle ticks; the
                // idle count is reset only by the forced arming.
                final int randVal = Math.abs(rand.nextInt()) % 100;

                if (randVal == 1) {
                    shotArmed = true;
                    sprites[2].startAnimation((byte) 1, (byte) 0, (byte) 0);
                } else if (shotIdle < shotCooldown) {
                    shotIdle++;
                } else if (shotIdle >= shotCooldown) {
                    shotIdle = 0;
                    shotArmed = true;
                    sprites[2].startAnimation((byte) 1, (byte) 0, (byte) 0);
                }
            }

            // The walker engages when the enemy is armed and their x differ by less than 10 px,
            // with hint 37 if the player is in pump range and 39 otherwise; an unengaged walker
            // walks toward the enemy's x.
            if (shotArmed && walkerPos[0] < enemyPos[0] + 10 && walkerPos[0] > enemyPos[0] - 10) {
                walkerEngaged = true;
                if (walkerPos[0] - 15 < playerPos[0] && walkerPos[0] > playerPos[0]) {
                    setHint((byte) 37);
                } else {
                    setHint((byte) 39);
                }
            } else if (walkerPos[0] > enemyPos[0] && !walkerEngaged) {
                walkerPos[0] -= walkerSpeed;
            } else if (walkerPos[0] < enemyPos[0] && !walkerEngaged) {
                walkerPos[0] += walkerSpeed;
            }

            // During the first cycleLimit engaged ticks the walker's animation 0 is restarted
            // whenever it is another animation or has finished, and walkTimer counts up.
            if (walkerEngaged && walkTimer < cycleLimit) {
                if (sprites[1].animation != 0 || sprites[1].finished) {
                    sprites[1].startAnimation((byte) 0, (byte) 0, (byte) 1);
                }
                walkTimer++;

                // The prompt appears only after promptDelay ticks of engagement and only once the
                // pipes have moved.
                if (walkTimer > promptDelay && pipeMoved) {
                    alertShown = true;
                }
            } else if (!pipeMoved && walkTimer >= cycleLimit) {
                // Timeout with no pipe movement resets the whole engagement: enemy disarmed,
                // walker back to animation 5 and hint 39.
                shotArmed = false;
                sprites[2].startAnimation((byte) 0, (byte) 0, (byte) 0);
                sprites[1].startAnimation((byte) 5, (byte) 1, (byte) 0);
                walkerEngaged = false;
                setHint((byte) 39);
                walkTimer = 0;
                pipeMoved = false;
            } else if (sprites[1].animation == 0 && walkTimer >= cycleLimit) {
                // Timeout after pipe movement starts the walker's animation 2 and shows the
                // prompt.
                sprites[1].startAnimation((byte) 2, (byte) 1, (byte) 1);
                alertShown = true;
            } else if (sprites[1].animation == 2) {
                // Animation 2 is replaced by animation 4 in the same call that sees it; the enemy
                // is disarmed only if that call sees step 2.
                if (sprites[1].animation == 2 && sprites[1].step == 2) {
                    sprites[2].startAnimation((byte) 0, (byte) 0, (byte) 0);
                    shotArmed = false;
                    alertShown = false;
                }
                sprites[1].startAnimation((byte) 4, (byte) 1, (byte) 1);
            } else if (sprites[1].animation == 4 && sprites[1].finished) {
                // When animation 4 ends the walker returns to animation 5 and the engagement cycle
                // can start over.
                sprites[1].startAnimation((byte) 5, (byte) 1, (byte) 0);
                walkerEngaged = false;
                setHint((byte) 39);
                walkTimer = 0;
                pipeMoved = false;
            }

            // Any player animation other than 4 means no steering, so the easing below may run.
            if (sprites[0].animation != 4) walkerStopped = true;

            // At either map edge the player is clamped and the speed snaps to the neutral index 3.
            if (playerPos[0] < 0) {
                sideSpeedIndex = 3;
                playerPos[0] = 0;
            } else if (playerPos[0] > tileMap.getWidth() - sprites[0].getWidth()) {
                sideSpeedIndex = 3;
                playerPos[0] = tileMap.getWidth() - sprites[0].getWidth();
            }

            // ease the scroll speed back to the neutral index
            if (walkerStopped) {
                // One index step toward 3 each time stepTimer exceeds 3, about every fourth tick;
                // reaching 3 clears walkerStopped but leaves stepTimer counting, so a later easing
                // run can step at once.
                if (sideSpeedIndex > 3) {
                    if (stepTimer > 3) {
                        sideSpeedIndex--;
                        stepTimer = 0;
                    }
                } else if (sideSpeedIndex < 3) {
                    if (stepTimer > 3) {
                        sideSpeedIndex++;
                        stepTimer = 0;
                    }
                } else if (sideSpeedIndex == 3) {
                    walkerStopped = false;
                }
                stepTimer++;
            }

            // The player moves by the current speed in the same tick the map moves by its
            // negation, so the player holds still on screen while the map can scroll and moves on
            // screen once it cannot.
            if (stage == 0) {
                playerPos[0] += sideSteps[sideSpeedIndex];
            }

        } else if (stage == 1) {
            // Stage 1, the grab: the player is held in animation 0, 2 or 3; after animation 0 ends
            // the walker plays animation 6, sinking 3 px per tick, and when that ends the final
            // animations start and the device vibrates. tick() then sets stage 3 once the player's
            // animation 3 ends.
            if (sprites[0].animation != 0 && sprites[0].animation != 3 && sprites[0].animation != 2) {
                sprites[0].startAnimation((byte) 0, (byte) 0, (byte) 1);
            }

            if (grabbed) {
                if (sprites[0].animation == 0 && sprites[0].finished && sprites[1].animation != 6) {
                    sprites[1].startAnimation((byte) 6, (byte) 0, (byte) 1);
                }

                if (sprites[1].animation == 6 && !sprites[1].finished) {
                    walkerPos[1] += 3;
                }

                if (sprites[1].animation == 6 && sprites[1].finished) {
                    sprites[1].startAnimation((byte) 3, (byte) 0, (byte) 1);
                    sprites[1].setStep(3);
                    sprites[0].startAnimation((byte) 2, (byte) 0, (byte) 1);
                    sprites[2].startAnimation((byte) 1, (byte) 0, (byte) 1);
                    sprites[0].startAnimation((byte) 3, (byte) 1, (byte) 1);
                    canvas.vibrate(1000);
                }
            }
        }
    }

    /**
     * Mode 1 per-tick logic, called from tick() after the sprites advance.
     */
    private void updatePhase() {
        // subPhase 0 starts both sprites and moves straight to play.
        if (subPhase == 0) {
            sprites[0].play();
            sprites[1].play();
            subPhase = 1;
        } else if (subPhase == 1) {
            // The release animation 1 flows into the looping animation 3.
            if (sprites[0].animation == 1 && sprites[0].finished) {
                sprites[0].startAnimation((byte) 3, (byte) 0, (byte) 0);
                sprites[0].play();
            }

            // Sprite 1 in animation 0 past step 2, or in animation 2 before step 2, is the danger
            // window; if sprite 0 is then in animation 0, the one key -5 starts, the phase fails.
            // Sprite 1 is placed dropDistance above sprite 0 and slides toward it in eighths: with
            // a 32 px wide sprite and the start positions that is (154 + 6 - 32) / 8 = 16 px per
            // tick.
            if ((sprites[1].animation == 0 && sprites[1].step > 2) || (sprites[1].animation == 2 && sprites[1].step < 2)) {
                if (sprites[0].animation == 0) {
                    sprites[1].startAnimation((byte) 1, (byte) 0, (byte) 1);
                    sprites[1].play();
                    dropPos[1][1] = dropPos[0][1] - dropDistance;
                    moveStep[0] = (dropPos[0][0] - dropPos[1][0] - sprites[1].getWidth()) / 8;
                    subPhase = 4;
                }
                alertShown = false;
            } else {
                // Warning: sprite 1 at step 1 or 2 of animation 0 while sprite 0 is in animation 0
                // or 1 shows the alert just before the danger window.
                if (sprites[1].animation == 0 && sprites[1].step > 0 && (sprites[0].animation == 1 || sprites[0].animation == 0)) {
                    alertShown = true;
                }
            }

            // Movement while the key is held: 1 px left per move until x reaches 150, then
            // diagonally up-left. From (154, 130) on difficulty 0 that is 4 flat moves and 82
            // diagonal ones before y reaches 48 and subPhase 3 begins; difficulty 1 moves every
            // other tick and 2 every fourth.
            if (dropping) {
                if (dropPos[0][0] <= dropLimit[0]) {
                    sideVelocity[1] = 1;
                }

                if (dropPos[0][1] <= dropLimit[1]) {
                    subPhase = 3;
                    sprites[1].stop();
                } else {
                    switch (difficulty) {

                        case 0:
                            dropPos[0][0] -= sideVelocity[0];
                            dropPos[0][1] -= sideVelocity[1];
                            break;

                        case 1:
                            if (flipFlag) {
                                dropPos[0][0] -= sideVelocity[0];
                                dropPos[0][1] -= sideVelocity[1];
                            }
                            flipFlag = !flipFlag;
                            break;

                        case 2:
                            if (dropCounter == 3) {
                                dropPos[0][0] -= sideVelocity[0];
                                dropPos[0][1] -= sideVelocity[1];
                                dropCounter = 0;
                            } else {
                                dropCounter++;
                            }
                            break;
                    }
                }
            }

            // Sprite 1's cycle: holding step 4 of animation 0 for tickLimit ticks switches to
            // animation 2. At step 4 of animation 2 a 1-in-5 roll on the first tick decides
            // whether it restarts animation 0 at once, at step 0, 1 or 2 by difficulty, which
            // shortens the warning; otherwise it waits tickLimit ticks.
            if (sprites[1].animation == 0 && sprites[1].step == 4) {
                if (tickCounter >= tickLimit) {
                    sprites[1].startAnimation((byte) 2, (byte) 0, (byte) 1);
                    tickCounter = 0;
                }
                tickCounter++;
            } else if (sprites[1].animation == 2 && sprites[1].step == 4) {
                if (tickCounter == 1) {
                    randomFire = Math.abs(rand.nextInt()) % 5 == 0;
                }

                if (randomFire) {
                    sprites[1].startAnimation((byte) 0, (byte) 0, (byte) 1);
                    switch (difficulty) {
                        case 0:
                            sprites[1].setStep(0);
                            break;

                        case 1:
                            sprites[1].setStep(1);
                            break;

                        case 2:
                            sprites[1].setStep(2);
                            break;
                    }
                } else {
                    if (tickCounter >= tickLimit) {
                        sprites[1].startAnimation((byte) 0, (byte) 0, (byte) 1);
                        tickCounter = 0;
                    }
                    tickCounter++;
                }
            }

            if (alertShown) return;

        } else if (subPhase == 3) {
            // subPhase 3 stops the timer, shows the titles and keeps moving sprite 0 diagonally
            // until y reaches 33, then left until x reaches 34; it then hides the sprite and
            // records the success time once, and result() answers 1 resultDelayMs later.
            super.timer.stop();
            dropComplete = true;

            if (dropPos[0][1] > exitLimit[1]) {
                dropPos[0][0] -= sideVelocity[0];
                dropPos[0][1] -= sideVelocity[1];
            } else {
                if (dropPos[0][0] > exitLimit[0]) {
                    dropPos[0][0] -= sideVelocity[0];
                } else {
                    sprites[0].visible = false;
                    if (resultState == 0) {
                        resultStartMillis = System.currentTimeMillis();
                    }
                    resultState = 1;
                }
            }
        } else if (subPhase == 4) {
            // subPhase 4 slides sprite 1 toward sprite 0; once its step passes 1, sprite 0 plays
            // animation 4, the failure time is recorded and subPhase 5 only continues the slide.
            if (sprites[1].step > 0 && dropPos[1][0] < dropPos[0][0] - sprites[1].getWidth()) {
                dropPos[1][0] += moveStep[0];
            }

            if (sprites[1].step > 1) {
                sprites[0].startAnimation((byte) 4, (byte) 0, (byte) 1);
                sprites[0].play();
                subPhase = 5;
                resultState = 2;
                resultStartMillis = System.currentTimeMillis();
                canvas.vibrate(1000);
            }
        } else if (subPhase == 5) {
            if (sprites[1].step > 0 && dropPos[1][0] < dropPos[0][0] - sprites[1].getWidth()) {
                dropPos[1][0] += moveStep[0];
            }
        }
    }

    /**
     * Advances guard eIdx one step: at a junction it picks a new exit, then it moves speed px in
     * its direction with the matching animation and snaps onto a nearby junction.
     */
    private void moveGridEntity(final int eIdx) {
        for (int i = 0; i < junctions.length; i++) {
            if (junctions[i][0] == enemyGrid[eIdx][0] && junctions[i][1] == enemyGrid[eIdx][1]) {
                int curDir = 0;
                int chosen = 0;
                int toDir = 0;

                // toDir is the reverse of the current direction, (d + 2) % 4.
                if (enemyGrid[eIdx][5] == 0) {
                    toDir = 2;
                } else if (enemyGrid[eIdx][5] == 1) {
                    toDir = 3;
                } else if (enemyGrid[eIdx][5] == 2) {
                    toDir = 0;
                } else if (enemyGrid[eIdx][5] == 3) {
                    toDir = 1;
                }

                // pick a random exit of this junction that does not turn back
                while (curDir < 2 || curDir == junctions[i].length || chosen == toDir) {
                    curDir = Math.abs(rand.nextInt()) % junctions[i].length;
                    chosen = junctions[i][curDir];
                }

                enemyGrid[eIdx][5] = chosen;
                enemyGrid[eIdx][2] = enemyGrid[eIdx][0];
                enemyGrid[eIdx][3] = enemyGrid[eIdx][1];
            }
        }

        blocked = false;

        if (enemyGrid[eIdx][5] == 0) {
            if (sprites[eIdx].animation != grid[eIdx][0]) {
                sprites[eIdx].startAnimation(grid[eIdx][0], (byte) 0, (byte) 0);
                sprites[eIdx].mirrored = true;
            }
            enemyGrid[eIdx][0] += enemyGrid[eIdx][4];
        } else if (enemyGrid[eIdx][5] == 1) {
            if (sprites[eIdx].animation != grid[eIdx][1]) {
                sprites[eIdx].startAnimation(grid[eIdx][1], (byte) 0, (byte) 0);
                sprites[eIdx].mirrored = false;
            }
            enemyGrid[eIdx][1] += enemyGrid[eIdx][4];
        } else if (enemyGrid[eIdx][5] == 2) {
            if (sprites[eIdx].animation != grid[eIdx][0]) {
                sprites[eIdx].startAnimation(grid[eIdx][0], (byte) 0, (byte) 0);
                sprites[eIdx].mirrored = false;
            }
            enemyGrid[eIdx][0] -= enemyGrid[eIdx][4];
        } else if (enemyGrid[eIdx][5] == 3) {
            if (sprites[eIdx].animation != grid[eIdx][2]) {
                sprites[eIdx].startAnimation(grid[eIdx][2], (byte) 0, (byte) 0);
                sprites[eIdx].mirrored = false;
            }
            enemyGrid[eIdx][1] -= enemyGrid[eIdx][4];
        }

        snapX = enemyGrid[eIdx][0] / 16;
        snapY = enemyGrid[eIdx][1] / 16;

        snapX *= 16;
        snapY *= 16;

        for (int i = 0; i < junctions.length; ++i) {
            if (junctions[i][0] == snapX && junctions[i][1] == snapY && (snapX != enemyGrid[eIdx][2] || snapY != enemyGrid[eIdx][3])) {
                blocked = true;
            }
        }

        if (enemyGrid[eIdx][0] - snapX < gridStep && enemyGrid[eIdx][0] - snapX > -gridStep && enemyGrid[eIdx][1] - snapY < gridStep && enemyGrid[eIdx][1] - snapY > -gridStep && blocked) {
            enemyGrid[eIdx][0] = snapX;
            enemyGrid[eIdx][1] = snapY;
        }
    }

    private void checkEntityHit(final int eIdx) {
        if (enemyGrid[eIdx][5] == 0) {
            if (heroGridPos[0] < enemyGrid[eIdx][0] + 35 + 16 + 64 && heroGridPos[0] > enemyGrid[eIdx][0] && heroGridPos[1] < enemyGrid[eIdx][1] + 24 && heroGridPos[1] > enemyGrid[eIdx][1] - 24) {
                caught = true;
                canvas.vibrate(1000);
            }
        } else if (enemyGrid[eIdx][5] == 1) {
            if (heroGridPos[1] < enemyGrid[eIdx][1] + 64 && heroGridPos[1] > enemyGrid[eIdx][1] && heroGridPos[0] < enemyGrid[eIdx][0] + 24 && heroGridPos[0] > enemyGrid[eIdx][0] - 24) {
                caught = true;
                canvas.vibrate(1000);
            }
        } else if (enemyGrid[eIdx][5] == 2) {
            if (heroGridPos[0] > enemyGrid[eIdx][0] - 64 - 32 && heroGridPos[0] < enemyGrid[eIdx][0] && heroGridPos[1] < enemyGrid[eIdx][1] + 24 && heroGridPos[1] > enemyGrid[eIdx][1] - 24) {
                caught = true;
                canvas.vibrate(1000);
            }
        } else if (enemyGrid[eIdx][5] == 3) {
            if (heroGridPos[1] > enemyGrid[eIdx][1] - 65 - 64 + 48 && heroGridPos[1] < enemyGrid[eIdx][1] && heroGridPos[0] < enemyGrid[eIdx][0] + 24 && heroGridPos[0] > enemyGrid[eIdx][0] - 24) {
                caught = true;
                canvas.vibrate(1000);
            }
        }
    }

    private void sortRows() {
        sortedRows = new int[4][2];
        sortedRows[0][0] = 0;
        sortedRows[0][1] = enemyGrid[0][1];
        sortedRows[1][0] = 1;
        sortedRows[1][1] = enemyGrid[1][1];
        sortedRows[2][0] = 2;
        sortedRows[2][1] = enemyGrid[2][1];
        sortedRows[3][0] = 3;
        sortedRows[3][1] = heroGridPos[1];

        for (int i = 0; i < sortedRows.length - 1; i++) {
            if (sortedRows[i + 1][1] < sortedRows[i][1]) {
                int tempY = sortedRows[i + 1][1];
                sortedRows[i + 1][1] = sortedRows[i][1];
                sortedRows[i][1] = tempY;

                int tempID = sortedRows[i + 1][0];
                sortedRows[i + 1][0] = sortedRows[i][0];
                sortedRows[i][0] = tempID;
                i = -1;
            }
        }
    }

    private void shiftGridOrigin(final int dir) {
        for (int i = 0; i < gridCells.length; i++) {
            if (dir == -3) {
                gridCells[i][0]--;
                if (tileMap.getX() < 0) {
                    origin[0]++;
                    tileMap.setPosition(origin[0], origin[1]);
                    for (int j = 0; j < enemyGrid.length; j++) {
                        enemyGrid[j][0]++;
                    }
                    for (int j = 0; j < junctions.length; j++) {
                        junctions[j][0]++;
                    }
                }
            } else if (dir == -4) {
                gridCells[i][0]++;
                if (tileMap.getX() > canvas.getWidth() - tileMap.getWidth()) {
                    origin[0]--;
                    tileMap.setPosition(origin[0], origin[1]);
                    for (int j = 0; j < enemyGrid.length; j++) {
                        enemyGrid[j][0]--;
                    }
                    for (int j = 0; j < junctions.length; j++) {
                        junctions[j][0]--;
                    }
                }
            } else if (dir == -1) {
                gridCells[i][1]--;
                if (tileMap.getY() < 0) {
                    origin[1]++;
                    tileMap.setPosition(origin[0], origin[1]);
                    for (int j = 0; j < enemyGrid.length; j++) {
                        enemyGrid[j][1]++;
                    }
                    for (int j = 0; j < junctions.length; j++) {
                        junctions[j][1]++;
                    }
                }
            } else if (dir == -2) {
                gridCells[i][1]++;
                if (tileMap.getY() > canvas.getHeight() - tileMap.getHeight()) {
                    origin[1]--;
                    tileMap.setPosition(origin[0], origin[1]);
                    for (int j = 0; j < enemyGrid.length; j++) {
                        enemyGrid[j][1]--;
                    }
                    for (int j = 0; j < junctions.length; j++) {
                        junctions[j][1]--;
                    }
                }
            }
        }
        heroGridPos[0] = gridCells[0][0] * 4 + origin[0];
        heroGridPos[1] = gridCells[0][1] * 4 + origin[1];
    }

    private void updateGrid() {
        if (subState == 0) {
            moveGridEntity(0);
            moveGridEntity(1);
            if (!shotFired) {
                moveGridEntity(2);
            }
            if (this.movePending) {
                if (this.heroDir == 0) {
                    if (this.sprites[3].animation == 1) {
                        this.sprites[3].mirrored = true;
                        this.sprites[3].startAnimation((byte)7, (byte)0, (byte)1);
                        this.sprites[3].play();
                    }
                    else if (this.sprites[3].animation == 7 && this.sprites[3].finished && !this.shotFired) {
                        this.sprites[3].startAnimation((byte)1, (byte)1, (byte)1);
                        this.sprites[3].mirrored = true;
                        this.sprites[3].stop();
                        this.movePending = false;
                    }
                    else if (this.sprites[3].animation == 7 && this.sprites[3].finished) {
                        this.sprites[3].startAnimation((byte)10, (byte)1, (byte)1);
                        this.sprites[3].mirrored = true;
                    }
                    else if (this.sprites[3].animation == 10 && this.sprites[3].finished) {
                        if (this.shotFired) {
                            this.subState = 1;
                            this.sprites[3].startAnimation((byte)4, (byte)0, (byte)0);
                            this.sprites[3].stop();
                        }
                        this.movePending = false;
                    }
                }
                else if (this.heroDir == 1) {
                    if (this.sprites[3].animation == 0) {
                        this.sprites[3].mirrored = false;
                        this.sprites[3].startAnimation((byte)6, (byte)0, (byte)1);
                        this.sprites[3].play();
                    }
                    else if (this.sprites[3].animation == 6 && this.sprites[3].finished && !this.shotFired) {
                        this.sprites[3].startAnimation((byte)0, (byte)1, (byte)1);
                        this.sprites[3].mirrored = false;
                        this.sprites[3].stop();
                        this.movePending = false;
                    }
                    else if (this.sprites[3].animation == 6 && this.sprites[3].finished) {
                        this.sprites[3].startAnimation((byte)9, (byte)1, (byte)1);
                        this.sprites[3].mirrored = false;
                    }
                    else if (this.sprites[3].animation == 9 && this.sprites[3].finished) {
                        if (this.shotFired) {
                            this.subState = 1;
                            this.sprites[3].startAnimation((byte)3, (byte)0, (byte)0);
                            this.sprites[3].stop();
                        }
                        this.movePending = false;
                    }
                }
                else if (this.heroDir == 2) {
                    if (this.sprites[3].animation == 1) {
                        this.sprites[3].mirrored = false;
                        this.sprites[3].startAnimation((byte)7, (byte)0, (byte)1);
                        this.sprites[3].play();
                    }
                    else if (this.sprites[3].animation == 7 && this.sprites[3].finished && !this.shotFired) {
                        this.sprites[3].startAnimation((byte)1, (byte)1, (byte)1);
                        this.sprites[3].mirrored = false;
                        this.sprites[3].stop();
                        this.movePending = false;
                    }
                    else if (this.sprites[3].animation == 7 && this.sprites[3].finished) {
                        this.sprites[3].startAnimation((byte)10, (byte)1, (byte)1);
                        this.sprites[3].mirrored = false;
                    }
                    else if (this.sprites[3].animation == 10 && this.sprites[3].finished) {
                        if (this.shotFired) {
                            this.subState = 1;
                            this.sprites[3].startAnimation((byte)4, (byte)0, (byte)0);
                            this.sprites[3].stop();
                        }
                        this.movePending = false;
                    }
                }
                else if (this.heroDir == 3) {
                    if (this.sprites[3].animation == 2) {
                        this.sprites[3].mirrored = false;
                        this.sprites[3].startAnimation((byte)8, (byte)0, (byte)1);
                        this.sprites[3].play();
                    }
                    else if (this.sprites[3].animation == 8 && this.sprites[3].finished && !this.shotFired) {
                        this.sprites[3].startAnimation((byte)2, (byte)1, (byte)1);
                        this.sprites[3].mirrored = false;
                        this.sprites[3].stop();
                        this.movePending = false;
                    }
                    else if (this.sprites[3].animation == 8 && this.sprites[3].finished) {
                        this.sprites[3].startAnimation((byte)11, (byte)1, (byte)1);
                        this.sprites[3].mirrored = false;
                    }
                    else if (this.sprites[3].animation == 11 && this.sprites[3].finished) {
                        if (this.shotFired) {
                            this.subState = 1;
                            this.sprites[3].startAnimation((byte)5, (byte)0, (byte)0);
                            this.sprites[3].stop();
                        }
                        this.movePending = false;
                    }
                }
            }
            if (this.heroDir == 0 && this.heroGridPos[0] < this.enemyGrid[2][0] && this.heroGridPos[0] + 64 > this.enemyGrid[2][0] && this.heroGridPos[1] == this.enemyGrid[2][1] && this.enemyGrid[2][5] == 0) {
                this.setHint((byte)37);
            }
            else if (this.heroDir == 1 && this.heroGridPos[1] < this.enemyGrid[2][1] && this.heroGridPos[1] + 64 > this.enemyGrid[2][1] && this.heroGridPos[0] == this.enemyGrid[2][0] && this.enemyGrid[2][5] == 1) {
                this.setHint((byte)37);
            }
            else if (this.heroDir == 2 && this.heroGridPos[0] > this.enemyGrid[2][0] && this.heroGridPos[0] - 64 < this.enemyGrid[2][0] && this.heroGridPos[1] == this.enemyGrid[2][1] && this.enemyGrid[2][5] == 2) {
                this.setHint((byte)37);
            }
            else if (this.heroDir == 3 && this.heroGridPos[1] > this.enemyGrid[2][1] && this.heroGridPos[1] - 64 < this.enemyGrid[2][1] && this.heroGridPos[0] == this.enemyGrid[2][0] && this.enemyGrid[2][5] == 3) {
                this.setHint((byte)37);
            }
            else {
                this.setHint((byte)39);
            }
        }
        else if (this.subState == 1) {
            this.sprites[2].stop();
            this.sprites[2].visible = false;
            moveGridEntity(0);
            moveGridEntity(1);
            checkEntityHit(0);
            checkEntityHit(1);
            switch (difficulty) {
                case 2:
                    if (this.idleTick > 30) {
                        if (this.shadowB[1] > 16) {
                            this.shadowB[1]--;
                        }
                        this.idleTick = 0;
                        break;
                    }
                    ++this.idleTick;
                    break;
            }
            this.setHint((byte)37);
        }
    }

    private void scrollBackground() {
        switch (this.mode) {
            case 6: {
                this.scrollX = (this.scrollX + 2 + this.scrollSpeed / 2) % this.tileMap.getWidth();
                this.scrollY = (this.scrollY + 4 + this.scrollSpeed / 2) % this.tileMap.getWidth();
            }
        }
    }

    private void spawnMobs() {
        this.spawnTable = new int[this.spawnIds.length][4];
        for (int i = 0; i < this.spawnTable.length; ++i) {
            final int idx = Math.abs(this.rand.nextInt()) % this.spawnIds.length;
            this.spawnTable[i][0] = this.spawnIds[idx];
            final int[] remaining = new int[this.spawnIds.length - 1];
            int j = 0;
            for (int k = 0; k < this.spawnIds.length; ++k) {
                if (k != idx) {
                    remaining[j++] = this.spawnIds[k];
                }
            }
            this.spawnIds = remaining;
            this.spawnTable[i][1] = Math.abs(this.rand.nextInt()) % this.sideKinds.length;
            if (this.spawnTable[i][1] == 0) {
                this.sprites[this.spawnTable[i][0]].mirrored = true;
                this.positions[this.spawnTable[i][0]][0] = this.spawnEdges[0][0] - this.nextSpawnOffsetA;
                this.positions[this.spawnTable[i][0]][1] = this.spawnEdges[0][1];
                this.nextSpawnOffsetA += Math.abs(this.rand.nextInt()) % 500 + 200;
            }
            else if (this.spawnTable[i][1] == 1) {
                this.positions[this.spawnTable[i][0]][0] = this.spawnEdges[1][0] + this.nextSpawnOffsetB;
                this.positions[this.spawnTable[i][0]][1] = this.spawnEdges[1][1];
                this.nextSpawnOffsetB += Math.abs(this.rand.nextInt()) % 500 + 200;
            }
            this.spawnTable[i][2] = this.stateCodes[0];
            this.spawnTable[i][3] = this.pathCodes[0];
        }
    }

    private void approachBoss() {
        if (this.positions[12][0] + this.bossOffset[0] < 0) {
            this.positions[12][0] += this.spawnSpeeds[2];
        }
        if (this.sprites[12].animation != 8 && this.positions[12][0] + 130 > this.positions[0][0] && this.sprites[12].animation == 7) {
            this.sprites[12].startAnimation((byte)8, (byte)0, (byte)1);
        }
    }

    private void moveMob(final int idx, final int direction, final int state, final int spawnIdx) {
        switch (direction) {
            case 0: {
                if (this.positions[idx][0] <= 300) {
                    if (this.sprites[idx].animation == 0) {
                        this.positions[idx][0] += this.spawnSpeeds[0];
                    }
                    else if (this.sprites[idx].animation != 5 && this.sprites[idx].animation != 6) {
                        this.positions[idx][0] += this.spawnSpeeds[1];
                    }
                    else {
                        this.positions[idx][0] += this.spawnSpeeds[2];
                    }
                }
                if (this.sprites[idx].animation != 5 && this.sprites[idx].animation != 6) {
                    if (this.positions[idx][0] + 50 + 20 <= this.positions[0][0] && this.sprites[idx].animation != 3) {
                        if (this.positions[idx][0] + 50 + 30 > this.positions[0][0] && this.sprites[idx].animation == 0) {
                            this.sprites[idx].startAnimation((byte)3, (byte)0, (byte)1);
                        }
                    }
                    else {
                        this.sprites[idx].startAnimation((byte)4, (byte)0, (byte)1);
                    }
                }
                if (this.positions[idx][0] > 300 && state != 1) {
                    this.positions[idx][0] = this.spawnEdges[1][0];
                    this.spawnTable[spawnIdx][1] = this.sideKinds[1];
                    this.sprites[idx].mirrored = false;
                    this.sprites[idx].startAnimation((byte)0, (byte)0, (byte)1);
                }
                break;
            }
            case 1: {
                if (this.positions[idx][0] >= -100) {
                    if (this.sprites[idx].animation == 0) {
                        this.positions[idx][0] -= this.spawnSpeeds[0];
                    }
                    else if (this.sprites[idx].animation != 5 && this.sprites[idx].animation != 6) {
                        this.positions[idx][0] -= this.spawnSpeeds[1];
                    }
                    else {
                        this.positions[idx][0] += this.spawnSpeeds[2];
                    }
                }
                if (this.sprites[idx].animation != 5 && this.sprites[idx].animation != 6) {
                    if (this.positions[idx][0] - 50 - 20 >= this.positions[0][0] && this.sprites[idx].animation != 3) {
                        if (this.positions[idx][0] - 50 - 30 < this.positions[0][0] && this.sprites[idx].animation == 0) {
                            this.sprites[idx].startAnimation((byte)3, (byte)0, (byte)1);
                        }
                    }
                    else {
                        this.sprites[idx].startAnimation((byte)4, (byte)0, (byte)1);
                    }
                }
                if (this.positions[idx][0] < -100 && state != 1) {
                    this.positions[idx][0] = this.spawnEdges[0][0];
                    this.spawnTable[spawnIdx][1] = this.sideKinds[0];
                    this.sprites[idx].mirrored = true;
                    this.sprites[idx].startAnimation((byte)0, (byte)0, (byte)1);
                }
                break;
            }
        }
    }

    private void updateJump() {
        this.positions[1][0] = this.positions[0][0] - 17;
        this.positions[1][1] = this.positions[0][1] + 35;
        if (!this.diving) {
            // jumpSteps rises for indices 0..8 (49 px in total), spends index 9 on the apex frame,
            // then falls over indices 10..15 (48 px). The 1 px difference is cleared by resetting
            // y to startPos.
            if (this.jumpIndex < this.jumpSteps.length) {
                if (this.jumpIndex < 9) {
                    this.positions[0][1] -= this.jumpSteps[this.jumpIndex];
                }
                else if (this.jumpIndex == 9) {
                    this.sprites[0].startAnimation((byte)5, (byte)0, (byte)0);
                }
                else if (this.jumpIndex > 9) {
                    this.positions[0][1] += this.jumpSteps[this.jumpIndex];
                }
                ++this.jumpIndex;
                return;
            }
            this.jumpIndex = 0;
            this.positions[0][1] = this.startPos[1];
            this.positions[1][1] = this.goalPos[1];
            this.diving = false;
            this.inAttack = false;
            for (int i = 0; i < this.spawnTable.length; ++i) {
                if (this.positions[0][0] > this.positions[this.spawnTable[i][0]][0] && this.positions[0][0] < this.positions[this.spawnTable[i][0]][0] + 58 && this.spawnTable[i][2] != this.stateCodes[1]) {
                    this.sprites[0].visible = false;
                    this.sprites[14].visible = true;
                    this.sprites[14].startAnimation((byte)8, (byte)0, (byte)0);
                    this.sprites[0].stop();
                    this.sprites[14].play();
                    this.sprites[this.spawnTable[i][0]].startAnimation((byte)5, (byte)0, (byte)1);
                    this.inAttack = true;
                    this.spawnTable[i][2] = this.stateCodes[1];
                    ++this.totalKills;
                    this.killFlashTimer = 1;
                    ++this.killCount;
                    canvas.vibrate(500);
                    this.killFlash = true;
                    this.killFlashTicks = 0;
                }
            }
            if (this.positions[0][0] + 40 < this.positions[12][0]) {
                this.sprites[0].visible = false;
                this.sprites[14].visible = true;
                this.sprites[14].startAnimation((byte)8, (byte)0, (byte)0);
                this.sprites[0].stop();
                this.sprites[14].play();
                super.timer.stop();
                this.exiting = true;
                this.inAttack = true;
            }
            if (!this.inAttack) {
                this.sprites[14].visible = false;
                this.sprites[0].visible = true;
                this.sprites[0].startAnimation((byte)0, (byte)0, (byte)0);
                this.sprites[14].stop();
                this.sprites[0].play();
            }
        }
        else {
            this.positions[0][1] += 15;
            if (this.positions[0][1] + 15 > this.startPos[1]) {
                this.jumpIndex = 0;
                this.positions[0][1] = this.startPos[1];
                this.positions[1][1] = this.goalPos[1];
                this.diving = false;
                this.inAttack = false;
                for (int i = 0; i < this.spawnTable.length; ++i) {
                    if (this.positions[0][0] > this.positions[this.spawnTable[i][0]][0] && this.positions[0][0] < this.positions[this.spawnTable[i][0]][0] + 58 && this.spawnTable[i][2] != this.stateCodes[1]) {
                        this.sprites[0].visible = false;
                        this.sprites[14].visible = true;
                        this.sprites[14].startAnimation((byte)8, (byte)0, (byte)0);
                        this.sprites[0].stop();
                        this.sprites[14].play();
                        this.sprites[this.spawnTable[i][0]].startAnimation((byte)5, (byte)0, (byte)1);
                        this.inAttack = true;
                        this.spawnTable[i][2] = this.stateCodes[1];
                        ++this.totalKills;
                        this.killFlashTimer = 1;
                        ++this.killCount;
                        canvas.vibrate(500);
                        this.killFlash = true;
                        this.killFlashTicks = 0;
                    }
                }
                if (this.positions[0][0] + 20 < this.positions[12][0]) {
                    this.sprites[0].visible = false;
                    this.sprites[14].visible = true;
                    this.sprites[14].startAnimation((byte)8, (byte)0, (byte)0);
                    this.sprites[0].stop();
                    this.sprites[14].play();
                    super.timer.stop();
                    this.exiting = true;
                    this.inAttack = true;
                }
                if (!this.inAttack) {
                    this.sprites[14].visible = false;
                    this.sprites[0].visible = true;
                    this.sprites[0].startAnimation((byte)0, (byte)0, (byte)0);
                    this.sprites[14].stop();
                    this.sprites[0].play();
                }
            }
        }
    }

    private void updateFollower() {
        this.positions[1][0] += this.followerSpeed;
        if (this.followerSpeed < 4) {
            if (this.positions[0][0] - this.positions[1][0] > 25) {
                this.followerSpeed += 3;
            }
            else {
                ++this.followerSpeed;
            }
        }
        if (this.positions[1][0] + 50 - 33 >= this.positions[0][0] && this.followerSpeed >= 0) {
            if (this.leftHeld) {
                this.followerSpeed = -9;
            }
            else if (!this.leftHeld) {
                this.followerSpeed = -3;
            }
        }
    }

    private void respawnBullet() {
        if (Math.abs(this.rand.nextInt()) % 2 == 0) {
            this.bulletData[0][0] = this.bulletSpawn[0][0];
            this.bulletData[0][1] = this.bulletSpawn[0][1];
            this.bulletData[0][2] = 1;
        }
        else {
            this.bulletData[0][0] = this.bulletSpawn[1][0];
            this.bulletData[0][1] = this.bulletSpawn[1][1];
            this.bulletData[0][2] = -1;
        }
    }

    private void updateLaneSwitch() {
        if (this.switchingLane && this.sprites[3].animation == 1 && this.sprites[3].step == 0) {
            ++this.laneWait;
            if (this.laneWait == 2) {
                if (!this.sprites[3].mirrored) {
                    this.shipPos[0] = this.lanePos[this.laneIndex][0] - 16 - 8;
                }
                else if (this.sprites[3].mirrored) {
                    this.shipPos[0] = this.lanePos[this.laneIndex][0] - 16 - 3;
                }
            }
        }
        if (this.switchingLane && this.sprites[3].animation == 1 && this.sprites[3].finished) {
            this.switchingLane = false;
            this.laneWait = 0;
        }
    }

    private void moveBullet() {
        if (this.bulletData[0][2] == -1) {
            if (this.bulletData[0][0] - this.bulletSpeed > 0) {
                this.bulletData[0][0] -= this.bulletSpeed;
            }
            else {
                this.respawnBullet();
            }
        }
        else if (this.bulletData[0][2] == 1) {
            if (this.bulletData[0][0] + this.bulletSpeed < canvas.getWidth() - 17) {
                this.bulletData[0][0] += this.bulletSpeed;
            }
            else {
                this.respawnBullet();
            }
        }
    }

    private void updateShipHit() {
        if (this.sprites[3].animation != 2) {
            this.sprites[3].mirrored = !this.sprites[3].mirrored;
            this.sprites[3].startAnimation((byte)2, (byte)0, (byte)1);
            canvas.vibrate(500);
            ++this.shipHits;
            addTicks(20);
        }
        // The ship falls fallStep per tick for 9 ticks per hit. After 5 hits, or at the bottom
        // limit, phase 2 takes over.
        if (this.shipPos[1] + this.fallStep < this.shipLimits[3] && this.shipHits < 5) {
            ++this.hitTicks;
            if (this.sprites[3].animation == 2 && this.sprites[3].step == 2 && this.hitTicks < 11) {
                this.sprites[3].setStep(0);
            }
            if (this.hitTicks < 10) {
                this.shipPos[1] += this.fallStep;
            }
            else if (this.hitTicks == 11) {
                this.sprites[3].setStep(2);
            }
            if (this.sprites[3].animation == 2 && this.sprites[3].finished) {
                this.sprites[3].mirrored = !this.sprites[3].mirrored;
                this.sprites[3].startAnimation((byte)0, (byte)0, (byte)1);
                this.sprites[3].stop();
                this.hitTicks = 0;
                this.shipHit = false;
            }
        }
        else {
            this.phase = 2;
        }
    }

    private void updateSentinels() {
        for (int i = 0; i < 2; ++i) {
            if ((i != 0 || this.bulletData[0][0] >= this.sentinels[0][1] + 50 || this.bulletData[0][0] <= this.sentinels[i][1] + 25) && (i != 1 || this.bulletData[0][0] >= this.sentinels[1][1] || this.bulletData[0][0] <= this.sentinels[1][1] - 30) || this.bulletData[0][1] - 48 != this.sentinels[i][2] || (this.bulletData[0][5] != 0 && this.bulletData[0][5] != this.sentinels[i][0])) {
                if ((this.sprites[this.sentinels[i][0]].animation == 1 && this.sprites[this.sentinels[i][0]].finished) || this.sprites[this.sentinels[i][0]].animation == 0) {
                    if (this.sentinels[i][3] == 1) {
                        this.sprites[this.sentinels[i][0]].mirrored = true;
                    }
                    else {
                        this.sprites[this.sentinels[i][0]].mirrored = false;
                    }
                    this.sprites[this.sentinels[i][0]].startAnimation((byte)0, (byte)1, (byte)0);
                    if (this.sentinels[i][3] == 1) {
                        if (this.sentinels[i][1] + this.sentinelSpeed < this.bounds[i][1] - 40) {
                            this.sentinels[i][1] += this.sentinelSpeed;
                        }
                        else {
                            this.sentinels[i][3] *= -1;
                            this.sprites[this.sentinels[i][0]].mirrored = false;
                        }
                    }
                    else if (this.sentinels[i][3] == -1) {
                        if (this.sentinels[i][1] - this.sentinelSpeed > this.bounds[i][0]) {
                            this.sentinels[i][1] -= this.sentinelSpeed;
                        }
                        else {
                            this.sentinels[i][3] *= -1;
                            this.sprites[this.sentinels[i][0]].mirrored = true;
                        }
                    }
                }
            }
            else {
                if (this.sprites[this.sentinels[i][0]].animation != 1) {
                    if (i == 1) {
                        this.sprites[this.sentinels[i][0]].mirrored = false;
                    }
                    else {
                        this.sprites[this.sentinels[i][0]].mirrored = true;
                    }
                    this.sprites[this.sentinels[i][0]].startAnimation((byte)1, (byte)0, (byte)1);
                }
                this.bulletData[0][5] = this.sentinels[i][0];
                this.bulletHit = true;
                if (this.sprites[this.sentinels[i][0]].animation == 1 && this.sprites[this.sentinels[i][0]].step == 2) {
                    this.shipHalf[0] = this.sprites[3].getWidth() / 2;
                    this.shipHalf[1] = this.sprites[3].getHeight() / 2;
                    if (Math.abs(this.rand.nextInt()) % 10 < 7) {
                        if (this.shipPos[1] < this.shipLimits[1]) {
                            this.bulletData[0][3] = (this.shipPos[0] + this.shipHalf[0] - this.bulletCenter[0]) / this.shotSpeeds[0];
                            this.bulletData[0][4] = (this.shipPos[1] + this.shipHalf[1] - this.bulletCenter[1]) / this.shotSpeeds[0];
                        }
                        else if (this.shipPos[1] >= this.shipLimits[1] && this.shipPos[1] < this.shipLimits[2]) {
                            this.bulletData[0][3] = (this.shipPos[0] + this.shipHalf[0] - this.bulletCenter[0]) / this.shotSpeeds[1];
                            this.bulletData[0][4] = (this.shipPos[1] + this.shipHalf[1] - this.bulletCenter[1]) / this.shotSpeeds[1];
                        }
                        else if (this.shipPos[1] >= this.shipLimits[2]) {
                            this.bulletData[0][3] = (this.shipPos[0] + this.shipHalf[0] - this.bulletCenter[0]) / this.shotSpeeds[2];
                            this.bulletData[0][4] = (this.shipPos[1] + this.shipHalf[1] - this.bulletCenter[1]) / this.shotSpeeds[2];
                        }
                    }
                    else {
                        int offsetX = 0;
                        final int rand = Math.abs(this.rand.nextInt()) % 2;
                        if (rand == 1) {
                            offsetX = -32;
                        }
                        else {
                            offsetX = 32;
                        }
                        if (this.shipPos[1] < this.shipLimits[1]) {
                            this.bulletData[0][3] = (this.shipPos[0] + this.shipHalf[0] + offsetX - this.bulletCenter[0]) / this.shotSpeeds[0];
                            this.bulletData[0][4] = (this.shipPos[1] + this.shipHalf[1] - this.bulletCenter[1]) / this.shotSpeeds[0];
                        }
                        else if (this.shipPos[1] >= this.shipLimits[1] && this.shipPos[1] < this.shipLimits[2]) {
                            this.bulletData[0][3] = (this.shipPos[0] + this.shipHalf[0] + offsetX - this.bulletCenter[0]) / this.shotSpeeds[1];
                            this.bulletData[0][4] = (this.shipPos[1] + this.shipHalf[1] - this.bulletCenter[1]) / this.shotSpeeds[1];
                        }
                        else if (this.shipPos[1] >= this.shipLimits[2]) {
                            this.bulletData[0][3] = (this.shipPos[0] + this.shipHalf[0] + offsetX - this.bulletCenter[0]) / this.shotSpeeds[2];
                            this.bulletData[0][4] = (this.shipPos[1] + this.shipHalf[1] - this.bulletCenter[1]) / this.shotSpeeds[2];
                        }
                    }
                    this.bulletActive = true;
                }
            }
        }
    }

    private void updateHitTest() {
        this.shipCenter[0] = this.shipPos[0] + this.sprites[3].getWidth() / 2;
        this.shipCenter[1] = this.shipPos[1] + this.sprites[3].getHeight() / 2;
        this.bulletCenter[0] = this.bulletData[0][0] + this.sprites[4].getWidth() / 2;
        this.bulletCenter[1] = this.bulletData[0][1] + this.sprites[4].getHeight() / 2;
        if (this.bulletData[0][0] > this.shipPos[0] + this.sprites[3].getWidth() / 3 && this.bulletData[0][0] < this.shipPos[0] + this.sprites[3].getWidth() / 3 * 2 && this.bulletData[0][1] > this.shipPos[1] && this.bulletData[0][1] < this.shipPos[1] + this.sprites[3].getHeight()) {
            if (!this.shipHit) {
                this.shipHit = true;
                this.addEp(this.hitPenalty);
            }
        }
        else if (this.bulletData[0][0] > this.shipPos[0] + this.sprites[3].getWidth() / 3 && this.bulletData[0][0] < this.shipPos[0] + this.sprites[3].getWidth() / 3 * 2 && this.bulletData[0][1] + this.sprites[4].getHeight() > this.shipPos[1] && this.bulletData[0][1] + this.sprites[4].getHeight() < this.shipPos[1] + this.sprites[3].getHeight()) {
            if (!this.shipHit) {
                this.shipHit = true;
                this.addEp(this.hitPenalty);
            }
        }
        else if (this.bulletData[0][0] + this.sprites[4].getWidth() > this.shipPos[0] + this.sprites[3].getWidth() / 3 && this.bulletData[0][0] + this.sprites[4].getWidth() < this.shipPos[0] + this.sprites[3].getWidth() / 3 * 2 && this.bulletData[0][1] > this.shipPos[1] && this.bulletData[0][1] < this.shipPos[1] + this.sprites[3].getHeight()) {
            if (!this.shipHit) {
                this.shipHit = true;
                this.addEp(this.hitPenalty);
            }
        }
        else if (this.bulletData[0][0] + this.sprites[4].getWidth() > this.shipPos[0] + this.sprites[3].getWidth() / 3 && this.bulletData[0][0] + this.sprites[4].getWidth() < this.shipPos[0] + this.sprites[3].getWidth() / 3 * 2 && this.bulletData[0][1] + this.sprites[4].getHeight() > this.shipPos[1] && this.bulletData[0][1] + this.sprites[4].getHeight() < this.shipPos[1] + this.sprites[3].getHeight() && !this.shipHit) {
            this.shipHit = true;
            this.addEp(this.hitPenalty);
        }
        if (this.shipHit && !this.switchingLane) {
            this.updateShipHit();
        }
        this.updateLaneSwitch();
        if (!this.bulletActive) {
            if (!this.bulletHit) {
                this.moveBullet();
            }
        }
        else {
            this.bulletData[0][0] += this.bulletData[0][3];
            this.bulletData[0][1] += this.bulletData[0][4];
            if (this.bulletData[0][1] < -16) {
                this.respawnBullet();
                this.bulletActive = false;
                this.bulletData[0][5] = 0;
            }
            this.bulletHit = false;
        }
        this.updateSentinels();
    }

    private void buildHoppingRows() {
        this.enemyRows = new int[this.shotTotal][7];
        int patternIdx = 0;
        for (int i = 0; i < this.enemyRows.length; ++i) {
            if (patternIdx > 3) {
                patternIdx = 0;
            }
            this.enemyRows[i][0] = this.rowPattern[patternIdx];
            if (i != 0) {
                this.enemyRows[i][1] = this.enemyRows[i - 1][1] + Math.abs(this.rand.nextInt()) % this.sprayRange;
            }
            else {
                this.enemyRows[i][1] = canvas.getWidth() + Math.abs(this.rand.nextInt()) % this.sprayRange;
            }
            this.enemyRows[i][2] = 130 + Math.abs(this.rand.nextInt()) % 10;
            this.enemyRows[i][3] = this.rowMinSpeed + Math.abs(this.rand.nextInt()) % this.rowSpeedSpan;
            this.enemyRows[i][4] = Math.abs(this.rand.nextInt()) % 4;
            this.enemyRows[i][5] = Math.abs(this.rand.nextInt()) % 15;
            for (int j = 0; j < this.enemyRows[i][5]; ++j) {
                if (j <= 7) {
                    this.enemyRows[i][2] -= this.rowSpeeds[this.enemyRows[i][4]][j];
                }
                else {
                    this.enemyRows[i][2] += this.rowSpeeds[this.enemyRows[i][4]][j];
                }
            }
            this.enemyRows[i][6] = 0;
            ++patternIdx;
        }
    }

    private void updateHoppingRows() {
        if (!this.waveDone) {
            this.offscreenCount = 0;
            for (int i = 0; i < this.enemyRows.length; ++i) {
                if (this.enemyRows[i][5] < this.rowSpeeds[this.enemyRows[i][4]].length) {
                    if (this.enemyRows[i][5] <= 7) {
                        this.enemyRows[i][2] -= this.rowSpeeds[this.enemyRows[i][4]][this.enemyRows[i][5]];
                    }
                    else if (this.enemyRows[i][5] > 7) {
                        this.enemyRows[i][2] += this.rowSpeeds[this.enemyRows[i][4]][this.enemyRows[i][5]];
                    }
                    ++this.enemyRows[i][5];
                    this.enemyRows[i][1] -= this.enemyRows[i][3];
                }
                else {
                    this.enemyRows[i][5] = 0;
                }
                if (this.enemyRows[i][1] < -32) {
                    this.enemyRows[i][6] = 1;
                    ++this.offscreenCount;
                }
            }
            if (this.offscreenCount == this.shotTotal && !this.spawnActive) {
                this.waveDone = true;
                this.showCompleted = true;
            }
            if (!this.spawnActive) {
                if (Math.abs(this.rand.nextInt()) % 70 == 0) {
                    this.spawnActive = true;
                    (this.spawnRow = new int[6])[0] = 4;
                    this.spawnRow[1] = canvas.getWidth();
                    this.spawnRow[2] = 130 + Math.abs(this.rand.nextInt()) % 10;
                    this.spawnRow[3] = this.rowMinSpeed + Math.abs(this.rand.nextInt()) % this.rowSpeedSpan;
                    this.spawnRow[4] = Math.abs(this.rand.nextInt()) % 4;
                    this.spawnRow[5] = 0;
                }
            }
            else {
                if (this.spawnRow[5] < this.rowSpeeds[this.spawnRow[4]].length) {
                    if (this.spawnRow[5] <= 7) {
                        this.spawnRow[2] -= this.rowSpeeds[this.spawnRow[4]][this.spawnRow[5]];
                    }
                    else if (this.spawnRow[5] > 7) {
                        this.spawnRow[2] += this.rowSpeeds[this.spawnRow[4]][this.spawnRow[5]];
                    }
                    ++this.spawnRow[5];
                    this.spawnRow[1] -= this.spawnRow[3];
                }
                else {
                    this.spawnRow[5] = 0;
                }
                if (this.spawnRow[1] < -32) {
                    this.spawnActive = false;
                }
            }
        }
        if (this.bumpRequested) {
            this.hudRightPos[1] += 8;
            this.bumpRequested = false;
        }
        else {
            this.hudRightPos[1] = canvas.getHeight() - this.images[0].frameHeight - this.images[1].frameHeight;
        }
    }

    @Override
    public final void tick() {
        if (isRunning()) {
            switch (mode) {

                case 0:
                    for (int i = 0; i < this.sprites.length; i++) {
                        sprites[i].tick();
                    }

                    if (stage == 2) {
                        levelEnded = true;
                        finished = true;
                        return;
                    }

                    if (stage == 3) {
                        levelEnded = true;
                        failed = true;
                        return;
                    }

                    updatePump();

                    if (sprites[0].animation == 3 && sprites[0].finished && grabbed) {
                        stage = 3;
                    }

                    if (pipeC[1] <= 88) {
                        super.timer.stop();
                        stage = 2;
                    }
                    break;

                case 1:
                    if (isRunning()) {
                        if (sprites != null && sprites.length > 0) {
                            for (int i = 0; i < this.sprites.length; i++) {
                                sprites[i].tick();
                            }
                        }

                        updatePhase();
                    }
                    break;

                case 3:
                    for (int i = 0; i < this.sprites.length; i++) {
                        sprites[i].tick();
                    }

                    updateHoppingRows();

                    if (showCompleted) {
                        phaseTimer++;
                        if (phaseTimer == 40) {
                            showCompleted = false;
                            showTarget = true;
                            // Both branches give a non-positive change of |shotTotal - hitCount| *
                            // missPenalty. For example, 20 shots counted as 17 on difficulty 0 give
                            // -45. It is clamped so that ep plus the change is never below zero.
                            if (shotTotal - hitCount > 0) {
                                if ((shotTotal - hitCount) * -missPenalty + ep < 0) {
                                    addEp(-ep);
                                } else {
                                    addEp((shotTotal - hitCount) * -missPenalty);
                                }
                            } else {
                                if ((shotTotal - hitCount) * missPenalty + ep < 0) {
                                    addEp(-ep);
                                } else {
                                    addEp((shotTotal - hitCount) * missPenalty);
                                }
                            }
                            phaseTimer = 0;
                        }
                    } else if (showTarget) {
                        phaseTimer++;
                        if (phaseTimer == 40) {
                            showTarget = false;
                            showAccuracy = true;
                            phaseTimer = 0;
                        }
                    } else if (showAccuracy) {
                        phaseTimer++;
                        if (phaseTimer == 40) {
                            showAccuracy = false;
                            showEp = true;
                            phaseTimer = 0;
                        }
                    } else if (showEp) {
                        phaseTimer++;
                        if (phaseTimer == 40) {
                            levelEnded = true;
                            finished = true;
                        }
                    }
                    break;

                case 2:
                    for (int i = 0; i < this.sprites.length; i++) {
                        sprites[i].tick();
                    }

                    if (subState == 2) {
                        setHint((byte) 39);
                        if (sprites[3].animation == 15 && sprites[3].finished) {
                            levelEnded = true;
                        }

                        finished = true;
                    } else if (subState == 3) {
                        setHint((byte) 39);
                        heroGridPos[0] = (canvas.getWidth() - sprites[3].getWidth()) / 2 + 8 * 2;
                        heroGridPos[1] = 120;
                        tileMap.setPosition(-2 * 16, -3 * 16);
                        sprites[2].visible = false;
                        sprites[0].mirrored = false;
                        sprites[1].mirrored = true;
                        if (startFlag == 0) {
                            heroGridPos[1] += 2 * 16;
                            startFlag++;
                        }

                        enemyGrid[0][0] = heroGridPos[0] - 3 * 16;
                        enemyGrid[0][1] = heroGridPos[1] - 16 * 2;
                        enemyGrid[1][0] = heroGridPos[0] + 15;
                        enemyGrid[1][1] = heroGridPos[1] - 16 * 2;

                        if (sprites[0].animation != 0) {
                            sprites[0].startAnimation((byte) 0, (byte) 0, (byte) 0);
                            sprites[1].startAnimation((byte) 0, (byte) 0, (byte) 0);
                            sprites[3] = new AnimatedSprite("0302", (byte) 12, (byte) 0, false);
                        }

                        if (sprites[3].animation == 12 && sprites[3].step == 2) {
                            endTicks++;
                        } else {
                            if (endTicks >= 20) {
                                levelEnded = true;
                            }
                        }

                        failed = true;
                    } else {
                        if (!caught) {
                            updateGrid();
                            if (shadowB[1] > 6 * 8) {
                                super.timer.stop();
                                sprites[0].stop();
                                sprites[1].stop();
                                heroGridPos[1] -= 8;
                                if (sprites[3].animation != 15) {
                                    sprites[3].startAnimation((byte) 15, (byte) 0, (byte) 1);
                                }
                                subState = 2;
                                break;
                            }
                        } else {
                            // turn every guard towards the caught hero
                            for (int i = 0; i < enemyGrid.length; i++) {
                                sprites[i].stop();

                                int dx = heroGridPos[0] - enemyGrid[i][0];
                                if (dx < 0) dx *= -1;

                                int dy = heroGridPos[1] - enemyGrid[i][1];
                                if (dy < 0) dy *= -1;

                                if (dx < dy) {
                                    if (enemyGrid[i][1] > heroGridPos[1]) {
                                        if (i == 0) {
                                            sprites[i].mirrored = false;
                                            sprites[i].startAnimation((byte) 6, (byte) 0, (byte) 1);
                                            enemyGrid[i][5] = 3;
                                        } else if (i == 1) {
                                            sprites[i].mirrored = false;
                                            sprites[i].startAnimation((byte) 6, (byte) 0, (byte) 1);
                                            enemyGrid[i][5] = 3;
                                        } else if (i == 2) {
                                            sprites[i].mirrored = false;
                                            sprites[i].startAnimation((byte) 5, (byte) 0, (byte) 1);
                                            enemyGrid[i][5] = 3;
                                        }
                                    } else if (enemyGrid[i][1] < heroGridPos[1]) {
                                        if (i == 0) {
                                            sprites[i].mirrored = false;
                                            sprites[i].startAnimation((byte) 4, (byte) 0, (byte) 1);
                                            enemyGrid[i][5] = 1;
                                        } else if (i == 1) {
                                            sprites[i].mirrored = false;
                                            sprites[i].startAnimation((byte) 4, (byte) 0, (byte) 1);
                                            enemyGrid[i][5] = 1;
                                        } else if (i == 2) {
                                            sprites[i].mirrored = false;
                                            sprites[i].startAnimation((byte) 3, (byte) 0, (byte) 1);
                                            enemyGrid[i][5] = 1;
                                        }
                                    }
                                } else if (enemyGrid[i][0] < heroGridPos[0]) {
                                    if (i == 0) {
                                        sprites[i].mirrored = true;
                                        sprites[i].startAnimation((byte) 2, (byte) 0, (byte) 1);
                                        enemyGrid[i][5] = 0;
                                    } else if (i == 1) {
                                        sprites[i].mirrored = true;
                                        sprites[i].startAnimation((byte) 2, (byte) 0, (byte) 1);
                                        enemyGrid[i][5] = 0;
                                    } else if (i == 2) {
                                        sprites[i].mirrored = true;
                                        sprites[i].startAnimation((byte) 1, (byte) 0, (byte) 1);
                                        enemyGrid[i][5] = 0;
                                    }
                                } else if (enemyGrid[i][0] > heroGridPos[0]) {
                                    if (i == 0) {
                                        sprites[i].mirrored = false;
                                        sprites[i].startAnimation((byte) 2, (byte) 0, (byte) 1);
                                        enemyGrid[i][5] = 2;
                                    } else if (i == 1) {
                                        sprites[i].mirrored = false;
                                        sprites[i].startAnimation((byte) 2, (byte) 0, (byte) 1);
                                        enemyGrid[i][5] = 2;
                                    } else if (i == 2) {
                                        sprites[i].mirrored = false;
                                        sprites[i].startAnimation((byte) 1, (byte) 0, (byte) 1);
                                        enemyGrid[i][5] = 2;
                                    }
                                }
                            }

                            if (moveTicks > 50) {
                                subState = 3;
                            } else {
                                moveTicks++;
                            }
                        }
                    }
                    break;

                case 6:
                    for (int i = 0; i < this.sprites.length; i++) {
                        sprites[i].tick();
                    }

                    if (!playerHit && !exiting) {
                        if (positions[12][0] + bossOffset[0] < 0) scrollBackground();
                    }

                    for (int i = 0; i < spawnTable.length; i++) {
                        if (!playerHit || (positions[spawnTable[i][0]][0] > -40 - 20 && positions[spawnTable[i][0]][0] < canvas.getWidth() + 40 + 20 && spawnTable[i][2] != stateCodes[1])) {
                            moveMob(spawnTable[i][0], spawnTable[i][1], spawnTable[i][2], i);
                        }

                        if (sprites[spawnTable[i][0]].animation == 5 && sprites[spawnTable[i][0]].finished) {
                            sprites[spawnTable[i][0]].startAnimation((byte) 6, (byte) 0, (byte) 1);
                        }
                    }

                    if (totalKills == 10 && !playerHit && !exiting) {
                        noEnemiesNear = true;

                        for (int i = 0; i < spawnTable.length; i++) {
                            if (positions[spawnTable[i][0]][0] > -40 - 20 && positions[spawnTable[i][0]][0] < canvas.getWidth() + 40 + 20) {
                                noEnemiesNear = false;
                            }
                        }

                        if (noEnemiesNear) {
                            approachBoss();
                            if (sprites[12].animation == 8 && !sprites[12].finished) {
                                positions[12][0] += bossStep;
                                bossOffset[0] -= bossStep;
                            }
                        }
                    }

                    if (positions[0][0] + 16 + 4 < positions[12][0]) {
                        super.timer.stop();
                        exiting = true;
                    }

                    if (!playerHit && !exiting) {
                        if (inAttack) {
                            updateJump();
                        } else if (!inAttack) {
                            updateFollower();

                            for (int i = 0; i < spawnTable.length; i++) {
                                if (positions[0][0] > positions[spawnTable[i][0]][0] && positions[0][0] < positions[spawnTable[i][0]][0] + 58 && spawnTable[i][2] != stateCodes[1]) {
                                    playerHit = true;

                                    if (spawnTable[i][1] == 0) {
                                        if (sprites[0].animation != 2 && sprites[0].animation != 3) {
                                            sprites[14].visible = false;
                                            sprites[0].visible = true;
                                            sprites[0].startAnimation((byte) 3, (byte) 0, (byte) 1);
                                            sprites[14].stop();
                                            sprites[0].play();
                                        }
                                    } else if (spawnTable[i][1] == 1) {
                                        if (sprites[0].animation != 2 && sprites[0].animation != 3) {
                                            sprites[14].visible = false;
                                            sprites[0].visible = true;
                                            sprites[0].startAnimation((byte) 2, (byte) 0, (byte) 1);
                                            sprites[14].stop();
                                            sprites[0].play();
                                        }
                                    }

                                    lastHit[0] = spawnTable[i][0];
                                    lastHit[1] = spawnTable[i][1];
                                }
                            }

                            if (positions[0][0] > positions[12][0] && positions[0][0] < positions[12][0] + 75) {
                                playerHit = true;
                                sprites[14].visible = false;
                                sprites[0].visible = true;
                                sprites[0].startAnimation((byte) 3, (byte) 0, (byte) 1);
                                sprites[14].stop();
                                sprites[0].play();
                                lastHit[0] = 12;
                                lastHit[1] = 0;
                            }
                        }
                    } else if (playerHit) {
                        canvas.vibrate(1000);
                        if (lastHit[1] == 0) {
                            if (lastHit[0] == 12) {
                                positions[1][0] = positions[lastHit[0]][0] + 75;
                            } else {
                                positions[1][0] = positions[lastHit[0]][0] + 58;
                            }
                        } else if (lastHit[1] == 1) {
                            positions[1][0] = positions[lastHit[0]][0];
                        }

                        if (sprites[0].finished) {
                            levelEnded = true;
                            failed = true;
                        }
                    } else if (exiting) {
                        if (positions[0][1] < startPos[1]) {
                            positions[0][1] += jumpSteps[0];
                            positions[1][0] = positions[0][0] - 17;
                            positions[1][1] = positions[0][1] + 16 * 2 + 3;
                        } else {
                            if (sprites[14].animation != 3 && sprites[14].animation != 1) {
                                sprites[0].visible = false;
                                sprites[14].visible = true;
                                sprites[14].startAnimation((byte) 3, (byte) 0, (byte) 1);
                                sprites[0].stop();
                                sprites[14].play();
                            } else if (sprites[14].animation == 3 && sprites[14].finished && sprites[0].animation != 1) {
                                sprites[14].visible = false;
                                sprites[0].visible = true;
                                sprites[0].startAnimation((byte) 1, (byte) 0, (byte) 1);
                                sprites[14].stop();
                                sprites[0].play();
                            } else if (sprites[0].animation == 1 && sprites[0].finished) {
                                levelEnded = true;
                                finished = true;
                            }

                            if (sprites[14].animation == 3 && sprites[14].step == 2) {
                                finalPhase = true;
                            }

                            if (finalPhase) {
                                if (positions[1][0] >= positions[12][0] + bossOffset[0] && positions[1][0] - 6 > bossOffset[0]) {
                                    positions[1][0] -= 6;
                                }
                            }
                        }
                    }

                    if (killFlash) {
                        if (killFlashTicks == 0) {
                            sprites[13].startAnimation((byte) 10, (byte) 0, (byte) 1);
                        }
                        killFlashTicks++;
                        if (killFlashTicks == 20) {
                            sprites[13].startAnimation((byte) 9, (byte) 0, (byte) 1);
                            killFlash = false;
                            killFlashTicks = 0;
                        }
                    }

                    if (killFlashTimer > 0) {
                        killFlashTimer++;
                        if (killFlashTimer > 30) {
                            if (killCount > 1) {
                                addEp(killCount * (killCount * 5 + killScoreFactor));
                            }
                            killFlashTimer = 0;
                            killCount = 0;
                        }
                    }
                    break;

                case 10:
                    for (int i = 0; i < this.sprites.length; i++) {
                        sprites[i].tick();
                    }

                    if (phase == 1) {
                        super.timer.stop();
                        if (bulletData[0][1] > -16) {
                            bulletData[0][0] += bulletData[0][3];
                            bulletData[0][1] += bulletData[0][4];
                        }

                        for (int i = 0; i < sentinels.length; i++) {
                            sprites[sentinels[i][0]].stop();
                            if (sentinels[i][1] < shipPos[0]) {
                                sprites[sentinels[i][0]].mirrored = true;
                            } else if (sentinels[i][1] > shipPos[0] + sprites[3].getWidth() / 2) {
                                sprites[sentinels[i][0]].mirrored = false;
                            }
                        }

                        if (sprites[3].animation != 4 && sprites[3].animation != 3) {
                            sprites[3].startAnimation((byte) 4, (byte) 0, (byte) 1);
                            if (sprites[3].animation == 4) {
                                if (!sprites[3].mirrored) {
                                    shipPos[0] = lanePos[laneIndex][0] - 16 - 8;
                                } else if (sprites[3].mirrored) {
                                    shipPos[0] = lanePos[laneIndex][0] - 16 - 8 * 8 - 2;
                                }
                            }
                        } else if (sprites[3].animation == 4 && sprites[3].finished) {
                            sprites[3].startAnimation((byte) 3, (byte) 0, (byte) 0);
                        }

                        if (sprites[3].animation == 3) {
                            if (shipPos[0] >= 0 && shipPos[1] >= 0 - sprites[3].getHeight() / 3) {
                                shipPos[0]--;
                                shipPos[1]--;
                            } else {
                                levelEnded = true;
                                finished = true;
                            }
                        }
                    } else if (phase == 2) {
                        if (bulletData[0][1] > -16) {
                            bulletData[0][0] += bulletData[0][3];
                            bulletData[0][1] += bulletData[0][4];
                        }

                        for (int i = 0; i < sentinels.length; i++) {
                            if (sprites[sentinels[0][0]].animation != 2) {
                                if (sentinels[i][1] < shipPos[0] + 16 + 14) {
                                    sentinels[i][1] += sentinelSpeed;
                                } else if (sentinels[i][1] > shipPos[0] + sprites[3].getWidth() + 16 + 14) {
                                    sentinels[i][1] -= sentinelSpeed;
                                } else {
                                    if (sprites[sentinels[i][0]].animation == 0) {
                                        sprites[sentinels[i][0]].startAnimation((byte) 1, (byte) 0, (byte) 1);
                                        sprites[sentinels[i][0]].stop();
                                    }
                                }

                                if (sentinels[i][1] < shipPos[0] + 16 + 19) {
                                    sprites[sentinels[i][0]].mirrored = true;
                                } else {
                                    sprites[sentinels[i][0]].mirrored = false;
                                }
                            }
                        }

                        if (sprites[3].animation == 2 && sprites[3].step == 2) {
                            if (shipPos[1] < 120 + 100) sprites[3].setStep(0);
                        }

                        if (shipPos[1] < 150) {
                            shipPos[1] += fallStep;
                        } else {
                            sprites[sentinels[1][0]].visible = false;
                            sprites[3].visible = false;
                            if (sprites[sentinels[0][0]].animation != 2) {
                                sentinels[0][1] = shipPos[0];
                                sprites[sentinels[0][0]].play();
                                sprites[sentinels[0][0]].mirrored = false;
                                sprites[sentinels[0][0]].startAnimation((byte) 2, (byte) 0, (byte) 1);
                                canvas.vibrate(1000);
                            } else if (sprites[sentinels[0][0]].animation == 2 && sprites[sentinels[0][0]].finished) {
                                sprites[sentinels[0][0]].startAnimation((byte) 2, (byte) 0, (byte) 1);
                                hitsTaken++;
                            }
                        }

                        if (hitsTaken == 3) {
                            levelEnded = true;
                            failed = true;
                        }
                    } else {
                        updateHitTest();

                        if (super.timer.secondsLeft() == 0) {
                            phase = 1;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public final void paint(final Graphics g) {
        switch (mode) {

            case 0:
                drawBackground(g);
                drawCulledSprite(g, 2, enemyPos[0] + tileMap.getX(), enemyPos[1]);

                if (!grabbed && isRunning() && walkerEngaged && walkerPos[0] - 15 < playerPos[0] && walkerPos[0] > playerPos[0]) {
                    drawPipeC(g);
                    drawPipeB(g);
                    drawPipeA(g);

                    if (pipeC[1] + sprites[5].getHeight() > pipeB[1]) {
                        g.setColor(148109);
                        g.fillRect(pipeC[0] + fillOffset[0], pipeB[1] + fillOffset[1], sprites[5].getWidth(),
                                sprites[5].getHeight() - (pipeB[1] - pipeC[1]) - 6);
                    }
                }

                drawWalkerSprite(g);
                drawPlayerSprite(g);

                if (alertShown) {
                    drawAlert(g, walkerPos[0] - walkerOffset[0] + tileMap.getX(), walkerPos[1] - walkerOffset[1]);
                }

                drawHint(g);

                if (!isRunning() && !finished && !failed && super.timer.secondsLeft() != 0 && walkerPos[0] - 15 < playerPos[0] && walkerPos[0] > playerPos[0] && stage != 1
                        && walkerEngaged) {
                    if (blinkOn) {
                        g.setColor(16777215);
                        g.fillRect(100, 133, 6, 5);
                    }

                    if (blinkCounter == 2) {
                        blinkOn = !blinkOn;
                        blinkCounter = 0;
                    } else {
                        blinkCounter++;
                    }
                }
                break;

            case 1:
                drawPlatform(g);
                drawStageSlots(g);
                drawTitleA(g);
                drawDropBlocks(g);

                if (alertShown) {
                    drawAlert(g, dropPos[1][0] + blockOffset[0], dropPos[1][1] + blockOffset[1]);
                }

                drawTitleB(g);
                drawDropBlock(g);
                drawStagePoints(g);

                drawHint(g);
                break;

            case 3:
                drawField(g);

                for (int i = 0; i < enemyRows.length; i++) {
                    drawHopper(g, enemyRows[i][0], enemyRows[i][1], enemyRows[i][2]);
                }

                if (spawnActive) {
                    drawHopper(g, spawnRow[0], spawnRow[1], spawnRow[2]);
                }

                drawHudImage(g, 1, hudRightPos[0], hudRightPos[1]);
                drawHudImage(g, 0, hudLeftPos[0], hudLeftPos[1]);

                final String num = hitCount + "";
                int xOffset = 0;
                for (int i = 0; i < num.length(); i++) {
                    images[2].setFrame(num.charAt(i) - '0');

                    if (num.length() == 1) {
                        xOffset = 0;
                    } else if (i == 0) {
                        xOffset = -images[2].frameWidth / 2 - 2;
                    } else if (i == 1) {
                        xOffset = images[2].frameWidth / 2 + 2;
                    }

                    drawHudImage(g, 2, canvas.getWidth() / 2 - images[2].frameWidth / 2 + xOffset, canvas.getHeight() - images[2].frameHeight - 16);
                }

                if (showCompleted) {
                    int totalW = font.stringWidth(canvas.text("COMPLETED"));
                    font.draw(g, canvas.text("COMPLETED"), (canvas.getWidth() - totalW) / 2, (canvas.getHeight() - font.getHeight()) / 2);
                }

                if (showTarget) {
                    String str = canvas.text("BT") + " " + shotTotal;
                    int totalW = font.stringWidth(str);
                    font.draw(g, str, (canvas.getWidth() - totalW) / 2, (canvas.getHeight() - font.getHeight()) / 2);
                }

                if (showAccuracy) {
                    int accuracy;
                    final int missed = Math.abs(shotTotal - hitCount);
                    if (missed > shotTotal) {
                        accuracy = 0;
                    } else {
                        accuracy = (shotTotal - missed) * 100 / shotTotal;
                    }
                    String str = canvas.text("ACCURACY") + accuracy + "%";
                    int totalW = font.stringWidth(str);
                    font.draw(g, str, (canvas.getWidth() - totalW) / 2, (canvas.getHeight() - font.getHeight()) / 2);
                }

                if (showEp && sceneType != 0) {
                    String str = canvas.text("EP");
                    int totalW = font.stringWidth(str);
                    font.draw(g, str, (canvas.getWidth() - totalW) / 2, (canvas.getHeight() - font.getHeight()) / 2);
                    str = ep + "";
                    totalW = font.stringWidth(str);
                    font.draw(g, str, (canvas.getWidth() - totalW) / 2, (canvas.getHeight() - font.getHeight()) / 2 + 20);
                }
                break;

            case 2:
                drawWallA(g);
                sortRows();

                for (int i = 0; i < sortedRows.length; i++) {
                    if (sortedRows[i][0] == 0) {
                        drawGuard0(g);
                    } else if (sortedRows[i][0] == 1) {
                        drawGuard1(g);
                    } else if (sortedRows[i][0] == 2) {
                        drawGuard2(g);
                    } else if (sortedRows[i][0] == 3) {
                        drawHero(g);
                    }
                }

                if (caught && subState != 3) {
                    alertShown = true;

                    if (sprites[2].visible) {
                        drawAlert(g, enemyGrid[2][0], enemyGrid[2][1] - 32);
                    }

                    drawAlert(g, enemyGrid[0][0], enemyGrid[0][1] - 32);

                    drawAlert(g, enemyGrid[1][0], enemyGrid[1][1] - 32);
                }

                if (subState == 1) {
                    drawFlash(g, 4, heroGridPos[0] - flashA, heroGridPos[1]);
                    drawFlash(g, 5, heroGridPos[0] + 45 + flashB, heroGridPos[1] - 16);
                    drawFlash(g, 6, heroGridPos[0] - flashC, heroGridPos[1] - 32);
                }

                if (subState == 1) {
                    if (heroGridPos[0] + 47 + shadowB[0] >= 156) {
                        facingLeft = true;
                    } else {
                        if (heroGridPos[0] - shadowA[0] <= 0) facingLeft = false;
                    }

                    if (facingLeft) {
                        drawShadow(g, 7, heroGridPos[0] - shadowA[0], heroGridPos[1] - shadowA[1]);
                        drawShadow(g, 8, heroGridPos[0] - shadowB[0], heroGridPos[1] - shadowB[1]);
                    } else {
                        if (!facingLeft) {
                            drawShadow(g, 7, heroGridPos[0] + 47 + shadowA[0], heroGridPos[1] - shadowA[1]);
                            drawShadow(g, 8, heroGridPos[0] + 47 + shadowB[0], heroGridPos[1] - shadowB[1]);
                        }
                    }
                }

                // edge arrows pointing at guards that are off screen
                if (subState != 3 && subState != 2) {
                    for (int i = 0; i < enemyGrid.length; i++) {

                        if (subState == 1 && i != 2 || subState == 0) {
                            if (enemyGrid[i][0] + sprites[i].getWidth() < 0) {
                                if (enemyGrid[i][1] < 0) {
                                    drawArrow(g, 12, 8, 0);
                                } else if (enemyGrid[i][1] > canvas.getHeight()) {
                                    drawArrow(g, 12, 8, canvas.getHeight() - sprites[12].getHeight());
                                } else {
                                    drawArrow(g, 12, 8, enemyGrid[i][1]);
                                }

                            } else if (enemyGrid[i][0] + sprites[i].getWidth() > canvas.getWidth()) {
                                if (enemyGrid[i][1] < 0) {
                                    drawArrow(g, 11, canvas.getWidth() - sprites[11].getWidth() - 8, 0);
                                } else if (enemyGrid[i][1] > canvas.getHeight()) {
                                    drawArrow(g, 11, canvas.getWidth() - sprites[11].getWidth() - 8, canvas.getHeight() - sprites[12].getHeight());
                                } else {
                                    drawArrow(g, 11, canvas.getWidth() - sprites[11].getWidth() - 8, enemyGrid[i][1]);
                                }
                            } else {
                                if (enemyGrid[i][1] < 0) {
                                    if (enemyGrid[i][0] < 0) {
                                        drawArrow(g, 9, 16, 8);
                                    } else if (enemyGrid[i][0] > canvas.getWidth()) {
                                        drawArrow(g, 9, 16, canvas.getWidth() - sprites[12].getWidth() + 8);
                                    } else {
                                        drawArrow(g, 9, enemyGrid[i][0] + 16, 8);
                                    }
                                } else {
                                    if (enemyGrid[i][1] - sprites[i].getHeight() / 2 > canvas.getHeight()) {
                                        if (enemyGrid[i][0] < 0) {
                                            drawArrow(g, 10, 16, canvas.getHeight() - sprites[11].getHeight() - 8);
                                        } else if (enemyGrid[i][0] > canvas.getWidth()) {
                                            drawArrow(g, 10, canvas.getWidth() - sprites[11].getWidth() + 16, canvas.getHeight() - sprites[12].getHeight() - 8);
                                        } else {
                                            drawArrow(g, 10, enemyGrid[i][0] + 16, canvas.getHeight() - sprites[11].getHeight() - 8);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                drawHint(g);

                if (subState == 3) {
                    flashTick++;
                    if (flashTick == 1) {
                        g.fillRect(0, 0, 240, 60);
                        g.fillRect(0, canvas.getHeight() - 60, 240, 60);
                    } else if (flashTick == 2) {
                        g.fillRect(0, 0, 240, 60 * 2);
                        g.fillRect(0, canvas.getHeight() - 60 * 2, 240, 60 * 2);
                    } else if (flashTick >= 3 && flashTick <= 4) {
                        g.fillRect(0, 0, 240, 160 * 2);
                    }
                }
                break;

            case 6:
                drawScrollBg(g);

                for (int i = 0; i <= 12; i++) {
                    if (i != 1 && sprites[i].visible) {
                        if (i != 0) {
                            drawImageAt(g, 0, positions[i][0], positions[i][1] + 32 * 2 - 8);
                        } else {
                            drawImageAt(g, 0, positions[i][0], startPos[1] + 32 * 2 - 8);
                        }
                    }
                }

                for (int i = 0; i < spawnTable.length; i++) {
                    drawMob(g, spawnTable[i][0], positions[spawnTable[i][0]][0], positions[spawnTable[i][0]][1]);
                    drawMob(g, spawnTable[i][0], positions[spawnTable[i][0]][0], positions[spawnTable[i][0]][1]);
                }

                drawMob(g, 12, positions[12][0], positions[12][1]);
                drawFollower(g);

                if (sprites[0].visible) drawJumper(g);
                if (sprites[14].visible) drawJumperMove(g);

                drawImageAt(g, 1, positions[12][0] + bossOffset[0], positions[12][1] + bossOffset[1]);

                drawKillIcon(g, hudPos[0], hudPos[1]);
                drawNumber(g, 10 - totalKills, hudX, hudPos[1], hudY);

                if (killFlashTimer > 0) {
                    font.draw(g, scoreLabel + killCount, scorePos[0], scorePos[1]);
                }
                break;

            case 10:
                drawSky(g);
                drawLane(g, 0, lanePos[0][0], lanePos[0][1]);
                drawLane(g, 1, lanePos[1][0], lanePos[1][1]);
                drawLane(g, 2, lanePos[2][0], lanePos[2][1]);

                if (shipPos[1] > shipLimits[1]) {
                    for (int i = 0; i < decorXs.length - 1; i++) {
                        drawDecor(g, 7, decorXs[i], decorXs[decorXs.length - 1]);
                    }
                    drawDecor(g, 8, decorPos[0], decorPos[1]);
                }

                drawSentinel(g, 5, sentinels[0][1], sentinels[0][2]);
                drawSentinel(g, 6, sentinels[1][1], sentinels[1][2]);
                drawShip(g);

                if (phase != 1) {
                    if (sprites[3].mirrored) {
                        drawTimeLeft(g, shipPos[0], shipPos[1] - 10);
                    } else {
                        drawTimeLeft(g, shipPos[0] + 20, shipPos[1] - 10);
                    }
                }

                drawBullet(g);
                break;
        }
    }

    @Override
    public final byte result() {
        if (mode == 1) {
            if (resultState == 2) {
                if (System.currentTimeMillis() - resultStartMillis >= resultDelayMs) return -1;
                return 0;
            } else if (resultState == 1) {
                if (System.currentTimeMillis() - resultStartMillis >= resultDelayMs) return 1;
                return 0;
            }
            return 0;
        }

        if (finished) {
            if (levelEnded) {
                return 1;
            }
        } else {
            if (failed && levelEnded) {
                return -1;
            }
        }
        return 0;
    }

    @Override
    public final void start() {
        super.start();
    }

    @Override
    public final void a(final int a, final String b) {
        super.a(a, b);
    }
}

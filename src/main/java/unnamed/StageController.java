/*
 * Scripts a chain of game stages on top of GameScreen2, keyed by the shared static
 * GameScreen.stage. loadStage installs a tile map, built inline or read from a resource, resets
 * the shared per-stage fields, calls game.onEnter, then places the player, view offsets, shop,
 * talk points, dialogue and spawned Actor objects. update and onKeyPressed read and write the same
 * fields (step, phase, timer, triggerZones and the shop position). Either of them can set
 * GameScreen.stage and call loadStage in the middle of its own run. The story order is 0, 1, 2, 3,
 * 4, 7, 10, 14, 5, 8, 6, 12, 9, 11, 13. A '0' key press in the scripted stages queues a skip, and
 * update applies it at the end of its next call.
 */
package unnamed;

import main.GameCanvas;

/**
 * Drives the scripted stages: loadStage builds the map and state for GameScreen.stage, update runs
 * per-frame stage logic, and onKeyPressed advances dialogue or requests a skip. Stage numbers are
 * not played in numeric order; the skip table in update and the transitions in update and
 * onKeyPressed define the sequence.
 */
public final class StageController {

    /**
     * Canvas used for scene, sub-state and transition calls and for the hero and captive names;
     * the player, map, inventory and effects come from the GameScreen2 argument of each method
     * instead.
     */
    private GameCanvas game;


    /**
     * loadStage sets this true for stages 2, 7, 8 and 9 and false for the other stages it
     * configures; while true, onKeyPressed lets the 5 key open the shop from its entrance.
     */
    public boolean shopActive;
    /**
     * Set by loadStage, false for stages 7 to 11 and 13 and true for the other configured stages;
     * nothing in this class reads it.
     */
    public boolean tutorial;
    /**
     * Every stage setup in loadStage sets this true, and nothing in this class clears it.
     */
    public boolean controlsEnabled;
    /**
     * Left edge and ground row of the shop. shopX + 75 is the entrance that updateShopTimer and
     * onKeyPressed test, and shopX + 130 is the return point that checkTeleport tests; stages 6
     * and 14 move both values each call during their departure animation.
     */
    public int shopX, shopY;


    /**
     * Rows of {x, y, third value}. update tests the player against entry 0 (entry 1 in stage 2)
     * and aims the view from it, and no code here reads the third value; null where a stage has no
     * talk point.
     */
    public int[][] triggerZones;
    /**
     * Used as the index into dialogue; onKeyPressed advances and clamps it, and update jumps it to
     * the value that ends a tutorial stage.
     */
    public int step;              // current dialog step
    /**
     * Used by stages 0 to 2: 0 before the task, 1 once onKeyPressed reaches the task line, 2 once
     * update sees isStageComplete hold.
     */
    public int phase;
    /**
     * Parallel to dialogue, with the same length in every stage that sets both; common init in
     * loadStage nulls it for stages that set no speakers.
     */
    public int[] dialogueSpeakers;
    public String[] dialogue;

    /**
     * View offsets stored when a tutorial talk begins and restored by onKeyPressed at the task
     * line, which undoes the view pull that update applies while GameScreen.nextState is 7.
     */
    public int savedCameraX, savedCameraY;
    /**
     * Per-stage call counter: shop dwell time in stages 2 and 7 to 9, the pillar script in stage
     * 3, the departure animation in stages 6 and 14, and the gate delay in stages 10 and 11.
     * loadStage zeroes it.
     */
    public int timer;
    /**
     * Exit point for stages 7 and 9, compared with (player.x + 14, player.y - 14) with 30 px of
     * tolerance on each axis.
     */
    public int exitX, exitY;

    /**
     * Moved only by the stage 3 script in update; the other stages set it to (90, 120) and leave
     * it there.
     */
    public int pillarX, pillarY;

    /**
     * Top left of the gauge refill area in stages 10 and 11; the area reaches 100 px right and 70
     * px up from this point.
     */
    public int triggerX, triggerY;
    /**
     * Set true only for stages 10 and 11; nothing in this class reads it.
     */
    public boolean cameraFixed;
    /**
     * Boss gate: closed on load, opened when timer reaches exactly 40, and closed again with timer
     * reset if the player touches it while units are still active.
     */
    public boolean gateOpen;
    public int gateX, gateY;

    /**
     * Counts the stage 8 calls after both fuel ores are held; setupDeepLevel zeroes it.
     */
    private int doneTicks;
    /**
     * Set to "!" while a talk point is waiting and cleared when the talk starts; this class only
     * assigns it.
     */
    public String bubble;

    /**
     * Skip request from the '0' key. onKeyPressed sets it to 1 and the end of update applies it,
     * so the skip lands after the current stage's logic for that call has run.
     */
    private int advanceRequested = 0;

    /**
     * Keeps the canvas only; no stage exists until loadStage is called.
     */
    public StageController(GameCanvas game) {
        this.game = game;
    }


    /**
     * Sums the count of every inventory slot whose type is 8 and itemId is 0 for stages 0 and 1,
     * so partial stacks add up: slots holding 1 and 3 give 4, enough for stage 0 but not for stage
     * 1. Stage 2 instead needs game.effects to be empty, and every other stage returns false.
     */
    public static boolean isStageComplete(GameScreen2 game) {
        InventoryScreen inventory = game.inventory;
        int oreCount = 0;
        boolean complete = false;

        switch (GameScreen.stage) {
            case 0: // needs 2 items of type 8 at location 0
                for (int i = 0; i < inventory.itemSlots.size(); i++) {
                    PaymentCodes item = (PaymentCodes) inventory.itemSlots.elementAt(i);
                    if (item.type == 8 && item.itemId == 0)
                        oreCount += item.count;
                }
                if (oreCount >= 2) complete = true;
                break;

            case 1: // needs 10 items of type 8 at location 0
                for (int i = 0; i < inventory.itemSlots.size(); i++) {
                    PaymentCodes item = (PaymentCodes) inventory.itemSlots.elementAt(i);
                    if (item.type == 8 && item.itemId == 0)
                        oreCount += item.count;
                }
                if (oreCount >= 10) complete = true;
                break;

            case 2: // all actors gone
                // loadStage adds one Actor to effects for stage 2, so this holds once that Actor
                // and anything else in effects is gone.
                if (game.effects.isEmpty()) complete = true;
                break;
        }

        return complete;
    }

    /**
     * Builds the stage named by GameScreen.stage in order: choose the tile map, reset shared
     * fields and the player's motion, call game.onEnter, then apply the stage's own setup. Stage 6
     * has no map case and keeps the previous stage's tiles, and stage 15 gets a map but no setup.
     * update and onKeyPressed call this right after changing GameScreen.stage.
     */
    public final void loadStage(GameScreen2 game) {
        // Clearing the request here means a '0' press queued before a scripted stage change does
        // not also skip the newly loaded stage.
        advanceRequested = 0; // reset

        MapRenderer map = game.tileMap;
        switch (GameScreen.stage) {
            case 0:
                // Inline maps are indexed [row][column] with 30 px cells, which is how the shop
                // centring below and the stage 3 tile writes read them.
                map.tiles = new byte[][]{{45, 45, 1, 1, 1, 45, 45, 45, 45, 45, 45}, {1, 1, 1, 42, 42, 42, 42, 42, 1, 1, 42}, {1, 1, 1, 42, 42, 42, 42, 42, 1, 1, 42}, {1, 1, 1, 42, 42, 42, 42, 42, 42, 1, 42}, {1, 1, 1, 42, 42, 65, 65, 42, 42, 1, 42}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
                break;
            case 1:
                map.tiles = new byte[][]{{46, 47, 47, 1, 1, 48, 47, 47, 45, 46, 1}, {1, 42, 44, 42, 42, 42, 41, 41, 41, 42, 1}, {1, 42, 42, 42, 42, 44, 42, 43, 43, 42, 1}, {1, 44, 42, 42, 43, 43, 44, 43, 42, 1, 1}, {1, 44, 44, 43, 43, 44, 43, 43, 43, 1, 1}, {1, 44, 44, 44, 43, 43, 42, 43, 41, 1, 1}, {1, 1, 65, 65, 65, 65, 65, 41, 42, 1, 1}, {1, 1, 44, 65, 65, 65, 65, 65, 42, 41, 1}, {1, 1, 1, 1, 65, 65, 42, 42, 41, 41, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
                break;
            case 2:
                map.tiles = new byte[][]{{1, 45, 46, 1, 1, 1, 1, 1, 47, 45, 1, 1},
                        {1, 44, 44, 42, 42, 42, 42, 43, 41, 41, 1, 1},
                        {1, 42, 65, 41, 41, 65, 41, 43, 65, 43, 1, 1},
                        {1, 42, 42, 42, 42, 42, 42, 42, 41, 43, 1, 1},
                        {1, 42, 41, 65, 41, 44, 42, 65, 41, 43, 1, 1},
                        {1, 42, 41, 41, 41, 41, 41, 42, 41, 43, 1, 1},
                        {1, 65, 44, 43, 43, 44, 42, 44, 41, 65, 1, 1},
                        {1, 42, 41, 43, 23, 18, 18, 18, 24, 42, 1, 1},
                        {1, 42, 41, 43, 43, 43, 41, 43, 42, 42, 1, 1},
                        {1, 42, 41, 42, 43, 42, 44, 43, 42, 42, 1, 1},
                        {1, 42, 42, 65, 43, 43, 65, 43, 41, 41, 1, 1},
                        {1, 1, 42, 42, 43, 43, 43, 41, 1, 1, 1, 1},
                        {1, 1, 1, 1, 43, 43, 43, 1, 1, 1, 1, 1},
                        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
                break;
            case 3:
                map.tiles = new byte[][]{
                        {1, 46, 46, 46, 46, 46, 46, 46, 46, 46, 1, 1},
                        {1, 44, 44, 42, 42, 42, 42, 43, 41, 41, 1, 1},
                        {1, 42, 42, 42, 42, 42, 42, 43, 42, 43, 1, 1},
                        {1, 42, 42, 42, 42, 42, 42, 42, 41, 43, 1, 1},
                        {1, 42, 41, 42, 41, 44, 42, 42, 41, 43, 1, 1},
                        {1, 42, 41, 41, 41, 41, 41, 42, 41, 43, 1, 1},
                        {1, 65, 44, 43, 43, 44, 42, 44, 41, 65, 1, 1},
                        {1, 42, 41, 43, 23, 18, 18, 18, 24, 42, 1, 1},
                        {1, 42, 41, 43, 43, 43, 41, 43, 42, 42, 1, 1},
                        {1, 42, 41, 42, 43, 42, 44, 43, 42, 42, 1, 1},
                        {1, 42, 42, 65, 43, 43, 65, 43, 41, 41, 1, 1},
                        {1, 1, 42, 42, 43, 43, 43, 41, 1, 1, 1, 1},
                        {1, 1, 1, 1, 43, 43, 43, 1, 1, 1, 1, 1},
                        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
                break;
            // Stages 4 and 14 get the same rows as stage 3, but as a new array, so the tiles that
            // the stage 3 pillar animation overwrote do not carry into stage 4.
            case 4:
            case 14:
                map.tiles = new byte[][]{
                        {1, 46, 46, 46, 46, 46, 46, 46, 46, 46, 1, 1},
                        {1, 44, 44, 42, 42, 42, 42, 43, 41, 41, 1, 1},
                        {1, 42, 42, 42, 42, 42, 42, 43, 42, 43, 1, 1},
                        {1, 42, 42, 42, 42, 42, 42, 42, 41, 43, 1, 1},
                        {1, 42, 41, 42, 41, 44, 42, 42, 41, 43, 1, 1},
                        {1, 42, 41, 41, 41, 41, 41, 42, 41, 43, 1, 1},
                        {1, 65, 44, 43, 43, 44, 42, 44, 41, 65, 1, 1},
                        {1, 42, 41, 43, 23, 18, 18, 18, 24, 42, 1, 1},
                        {1, 42, 41, 43, 43, 43, 41, 43, 42, 42, 1, 1},
                        {1, 42, 41, 42, 43, 42, 44, 43, 42, 42, 1, 1},
                        {1, 42, 42, 65, 43, 43, 65, 43, 41, 41, 1, 1},
                        {1, 1, 42, 42, 43, 43, 43, 41, 1, 1, 1, 1},
                        {1, 1, 1, 1, 43, 43, 43, 1, 1, 1, 1, 1},
                        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
                        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
                break;
            case 5:
            case 8: {
                // The resource holds rows * 34 bytes laid out row after row; row i is copied from
                // offset i * 34, so row 2 starts at 68. Stages 5 and 8 share this map.
                map.tiles = new byte[380][34];
                byte[] data = map.loadResource("map2.map", 34 * 380);
                for (int i = 0; i < map.tiles.length; i++) {
                    System.arraycopy(data, i * 34, map.tiles[i], 0, 34);
                }
                // Requests a collection so the replaced map and the read buffer can be reclaimed
                // before the stage setup allocates more.
                System.gc();
                break;
            }
            case 7: {
                map.tiles = new byte[360][34];
                byte[] data = map.loadResource("map1.map", 34 * 360);
                for (int i = 0; i < map.tiles.length; i++) {
                    System.arraycopy(data, i * 34, map.tiles[i], 0, 34);
                }
                System.gc();
                break;
            }
            case 9:
            case 12:
            case 13:
            case 15: {
                // Shared by stages 9, 12, 13 and 15.
                map.tiles = new byte[352][34];
                byte[] data = map.loadResource("map3.map", 34 * 352);
                for (int i = 0; i < map.tiles.length; i++) {
                    System.arraycopy(data, i * 34, map.tiles[i], 0, 34);
                }
                System.gc();
                break;
            }
            case 10:
            case 11: {
                // The boss map is 30 columns wide, so its rows are copied from offsets i * 30
                // rather than i * 34.
                map.tiles = new byte[20][30];
                byte[] data = map.loadResource("boss.map", 20 * 30);
                for (int i = 0; i < map.tiles.length; i++) {
                    System.arraycopy(data, i * 30, map.tiles[i], 0, 30);
                }
                System.gc();
                break;
            }
        }
        // --- общая инициализация ---
        gateOpen = false;
        // Common reset before onEnter, so these dialogue, timer and player-motion values do not
        // carry over from the previous stage.
        phase = 0;
        step = 0;
        timer = 0;
        bubble = null;
        dialogueSpeakers = null;
        game.player.velocityY = 0;
        game.player.state = 0;
        game.player.attackCooldown = 0;

        // Runs after the reset and before the per-stage setup, so any field the setup assigns wins
        // over what onEnter leaves; stages 7 and 8 call onEnter a second time from their setup
        // methods.
        game.onEnter();

        // --- настройка по stage ---
        switch (GameScreen.stage) {
            // Each case places the player and the view offsets and sets the shop, talk points and
            // dialogue; checkTeleport aims frameCounter and slideOffset at 120 and 200 px before
            // the player's x and y.
            case 0:
                // Only stage 0 and stage 7 reset the inventory, so items carry across the other
                // stages.
                game.inventory.reset();
                game.player.resetPosition();
                shopActive = false;
                // Puts shopX 75 px left of the map's centre: 11 columns give 11 * 30 / 2 - 75 =
                // 90, so the entrance at shopX + 75 is at x = 165.
                shopX = game.tileMap.tiles[0].length * 30 / 2 - 75;
                shopY = 0;
                // A single talk point at x = 100 on the surface.
                triggerZones = new int[][]{{100, 0, 0}};
                game.player.x = 200;
                game.player.y = 0;
                game.player.speed = 100.0;
                GameScreen.frameCounter = 80;
                GameScreen.slideOffset = -400;
                dialogueSpeakers = new int[]{0, 0, 0, 0, 0};
                // Index 3 is the empty line at which onKeyPressed starts the mining task, and
                // reaching step 4 loads stage 1.
                dialogue = new String[]{"!!!", "现在开始学挖地吧！要使用好方向键。", "但要注意一点，你不能往头顶挖，也不能在空中挖，记住啦！", "", "下一关.."};
                game.showTask = false;
                tutorial = true;
                controlsEnabled = true;
                bubble = "!";
                cameraFixed = false;
                break;
            case 1:
                shopActive = false;
                shopX = game.tileMap.tiles[0].length * 30 / 2 - 75;
                shopY = 0;
                triggerZones = new int[][]{{100, 0, 0}};
                game.player.x = 200;
                game.player.y = 0;
                game.player.speed = 100.0;
                GameScreen.frameCounter = 80;
                GameScreen.slideOffset = -400;
                phase = 0;
                step = 0;
                dialogueSpeakers = new int[]{0, 0, 0, 0, 0, 0};
                // Step 4 (the empty line) starts the oxygen task, and step 5 loads stage 2.
                dialogue = new String[]{"!!!", "接着我们来了解一下氧气表。", "在地底深处,如果没有氧气就完蛋了哦！所以开采矿时，千万别忘了确认氧气表…", "如果氧气表显示氧气不够,得赶紧回到地面上来补充氧气,要不然会有生命危险!", "", "下一关.."};
                game.showTask = false;
                tutorial = true;
                controlsEnabled = true;
                timer = 0;
                cameraFixed = false;
                bubble = "!";
                break;
            case 2:
                shopActive = true;
                shopX = game.tileMap.tiles[0].length * 30 / 2 - 75;
                shopY = 0;
                // Stage 2 tests only entry 1 (x = 100) in update; entry 0 at x = 10000 is never
                // compared.
                triggerZones = new int[][]{{10000, 0, 1},
                        {100, 0, 1}};
                game.player.x = 200;
                game.player.y = 0;
                game.player.speed = 100.0;
                GameScreen.frameCounter = 80;
                GameScreen.slideOffset = -400;
                phase = 0;
                step = 0;
                dialogueSpeakers = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
                // Step 8 (the empty line) starts the shop and bomb task, and step 9 loads stage 3;
                // the hero name comes from the canvas's worldScene.
                dialogue = new String[]{"!!!", "你好~" + this.game.worldScene.heroName + "~最近过得好吧?记住博士教你的挖地技术了吗?现在我也想教你一招", "这回告诉你有关包裹和商店的使用方法.按一下右软键就能打开包裹", "走到地面的商店门口就能进入商店!", "在商店里面你可以卖出已经开采到的矿物来换取金币!", "有些高级道具能让你有更高级的能力哦!", "要打败地下的敌人得使用炸弹.炸弹必须购买才行,就用你卖掉矿物的钱吧!", "最近听说地下有龙出没,好可怕呀!~~~", "", "下一关.."};
                game.showTask = false;
                tutorial = true;
                controlsEnabled = true;
                // The stage's only enemy, at y = 240; update shows the bomb hint when the player
                // is at that depth, and the goal is met once effects is empty.
                game.effects.addElement(new Actor(170, 240, 2, game, 0));
                timer = 0;
                cameraFixed = false;
                bubble = "!";
                break;
            case 3:
                // Pillar cut-scene: update animates the pillar from (90, 120) while
                // GameScreen.nextState is 2 and moves trigger entry 0 along with it.
                game.player.resetPosition();
                shopActive = false;
                dialogue = new String[]{null};
                triggerZones = new int[][]{{50, 0, 1}};
                game.player.x = 200;
                game.player.y = 500;

                pillarX = 90;
                pillarY = 120;

                game.player.speed = 100.0;
                GameScreen.frameCounter = 20;
                GameScreen.slideOffset = -400;
                phase = 0;
                step = 0;
                game.showTask = false;
                tutorial = true;
                controlsEnabled = true;
                timer = 0;
                cameraFixed = false;
                break;
            case 4:
                game.player.resetPosition();
                shopActive = false;
                dialogue = new String[]{null};
                triggerZones = new int[][]{{80, 0, 0}};
                // Eleven lines alternating speakers 0 and 2. Stage 4 has no case in update, so
                // only key presses advance it, and the press that makes step 11 loads stage 7.
                dialogueSpeakers = new int[]{0, 2, 0, 2, 0, 2, 0, 2, 0, 2, 0};
                dialogue = new String[]{this.game.worldScene.heroName + "出事了！", "什么事？", "你的女朋友" + this.game.worldScene.captiveName + "被魔兽帝王抓走了！", "啊？", "魔兽帝王一族从中缝隙中蜂拥而出,把好多女孩子抓走了,包括你的女朋友!", "这该死的坏家伙,我马上去救她!~~~", "等等" + this.game.worldScene.heroName + ",敌人的基地在地下很深的地方,而你刚刚才学会挖地,肯定会遇到很多困难.", "那怎么办！", "你现在能做的只有一点点地采集矿物,然后慢慢换取必要的装备.", "知道了,博士!~~", "为了消除魔兽帝王的力量,需要三种矿物,赶紧开始吧!今天要开采更多矿物!!"};
                game.player.x = 110;
                game.player.y = 0;

                pillarX = 90;
                pillarY = 120;
                game.player.speed = 100.0;
                GameScreen.frameCounter = 20;
                GameScreen.slideOffset = -400;
                phase = 0;
                step = 0;
                game.showTask = false;
                tutorial = true;
                controlsEnabled = true;
                timer = 0;
                cameraFixed = false;
                break;
            case 5:
                shopActive = false;
                triggerZones = new int[][]{{80, 0, 0}};
                dialogueSpeakers = new int[]{0, 2, 0, 2, 0, 0, 0, 0};
                // onKeyPressed loads stage 8 when step reaches 6, so indexes 0 to 5 are stepped
                // through here; the last two lines also open stage 6, after the fuel is found.
                dialogue = new String[]{"现在飞船燃料似乎不够了……", "那怎么办?", "你去地下找两种矿物来做燃料.一种叫硒另一种叫镭.", "这两种矿物长啥样?", "硒,会发一种难闻的气体.一般在它周围10米就可以闻到, 硒生长在地下350米的岩石周围.", "镭,是一种能量石.通常红杉龙王比较喜欢这种矿物,你可以从它身上得到.", "你终于把两种矿物都找到了，现我们有燃料去龙岩带了", "走吧！ 我们赶紧去龙岩地带救出“" + this.game.worldScene.captiveName + "”！"};
                game.player.x = 110;
                game.player.y = 0;

                pillarX = 90;
                pillarY = 120;

                // The shop sits at x = 50 instead of the centred spot, as in stages 6 and 14,
                // where update moves it during the departure.
                shopX = 50;
                shopY = 0;
                game.player.speed = 100.0;
                GameScreen.frameCounter = 20;
                GameScreen.slideOffset = -400;
                phase = 0;
                step = 0;
                game.showTask = false;
                tutorial = true;
                controlsEnabled = true;
                timer = 0;
                cameraFixed = false;
                break;
            case 6:
                shopActive = false;
                dialogue = new String[]{null};
                triggerZones = new int[][]{{80, 0, 0}};
                // The first key press shows the second line and sets step to 1, which also starts
                // the departure animation in update; later presses keep step at 1.
                dialogueSpeakers = new int[]{0, 0};
                dialogue = new String[]{"你终于把两种矿物都找到了，现我们有燃料去龙岩带了", "走吧!我们赶紧去龙岩地带救出“" + this.game.worldScene.captiveName + "”!"};
                game.player.x = 110;
                game.player.y = 0;

                pillarX = 90;
                pillarY = 120;
                game.player.speed = 100.0;
                shopX = 50;
                shopY = 0;
                GameScreen.frameCounter = 20;
                GameScreen.slideOffset = -400;
                phase = 0;
                step = 0;
                game.showTask = false;
                tutorial = true;
                controlsEnabled = true;
                timer = 0;
                cameraFixed = false;
                break;
            case 7:
                // Mining stages 7 to 9 are set up by their own methods; cameraFixed is set here
                // after each one.
                setupCaveLevel(game);
                cameraFixed = false;
                break;
            case 8:
                setupDeepLevel(game);
                cameraFixed = false;
                break;
            case 9:
                setupLavaLevel(game);
                cameraFixed = false;
                break;
            case 10:
                shopActive = false;
                dialogue = null;
                triggerZones = null;
                // Boss arena with no dialogue or talk points; update's case 10 handles the gate,
                // the refill area and the end of the stage.
                game.player.x = 90;
                game.player.y = 450;

                pillarX = 90;
                pillarY = 120;

                game.player.speed = 100.0;
                GameScreen.frameCounter = 20;
                GameScreen.slideOffset = 240;
                phase = 0;
                step = 0;
                game.showTask = false;
                tutorial = false;
                controlsEnabled = true;
                timer = 0;
                game.effects.addElement(new Actor(500, 450, 5, game, 0));  // Boss
                cameraFixed = true;

                // The refill area starts just right of the player: from x = 90 the overlap test
                // needs 90 + 28 >= 120, which fails until the player moves at least 2 px right.
                triggerX = 120;
                triggerY = 450;

                gateX = 210;
                gateY = 450;
                break;
            case 11:
                shopActive = false;
                dialogue = null;
                triggerZones = null;
                game.player.x = 90;
                game.player.y = 450;
                pillarX = 90;
                pillarY = 120;
                game.player.speed = 100.0;

                GameScreen.frameCounter = 20;
                GameScreen.slideOffset = 240;
                phase = 0;
                step = 0;
                game.showTask = false;
                tutorial = false;
                controlsEnabled = true;
                timer = 0;

                // Same arena as stage 10 but with a type 6 Actor; clearing effects here leads to
                // stage 13 instead of 14.
                game.effects.addElement(new Actor(500, 450, 6, game, 0));
                cameraFixed = true;

                // Trigger zone
                triggerX = 120;
                triggerY = 450;

                gateX = 210;
                gateY = 450;
                break;

            case 12:
                shopActive = false;
                dialogue = new String[]{null};
                triggerZones = new int[][]{{80, 0, 0}};
                dialogueSpeakers = new int[]{0, 2, 0, 0, 2};
                dialogue = new String[]{"到了！ 现在魔兽帝王正在地底下疯狂的跳动。我们必须赶紧时间救出“" + this.game.worldScene.captiveName + "”！", "我要怎么才能找到魔兽帝王？", "你沿着地下往下找，如果有强烈的感到地在晃动。那说明魔兽帝王就在附近了。", "这个地方热，地势复杂，怪物众多。你记得要带多点的氧气和炸弹防身。", "好的！"};
                game.player.x = 110;
                game.player.y = 0;

                pillarX = 90;
                pillarY = 120;
                game.player.speed = 100.0;
                GameScreen.frameCounter = 20;
                GameScreen.slideOffset = -400;
                phase = 0;
                step = 0;
                game.showTask = false;
                tutorial = true;
                controlsEnabled = true;
                timer = 0;
                cameraFixed = false;
                break;
            case 13:
                shopActive = false;
                dialogue = new String[]{null};
                triggerZones = new int[][]{{80, 0, 0}, {140, 0, 1}};
                // After the fifth line onKeyPressed holds step at 4, sets sub-state 2 and shows
                // the hint, and a key pressed while GameScreen.nextState is 2 then changes to
                // scene 1.
                dialogueSpeakers = new int[]{1, 0, 0, 1, 2};
                dialogue = new String[]{this.game.worldScene.heroName + ",你终于来了,我等你好久了!", "好厉害啊" + this.game.worldScene.heroName + ",你终于打败了魔兽帝王,救出了”" + this.game.worldScene.captiveName + "”.", this.game.worldScene.captiveName + ",你现在可以同意嫁给" + this.game.worldScene.heroName + "了^_^", "嗯," + this.game.worldScene.heroName + "~~~ 我愿意嫁给你.我好喜欢你!~~", "^_^"};
                game.player.x = 110;
                game.player.y = 0;
                pillarX = 90;
                pillarY = 120;
                shopX = 110;
                shopY = 0;
                game.player.speed = 100.0;
                GameScreen.frameCounter = 20;
                GameScreen.slideOffset = -400;
                phase = 0;
                step = 0;
                game.showTask = false;
                tutorial = false;
                controlsEnabled = true;
                timer = 0;
                cameraFixed = false;
                break;

            case 14:
                shopActive = false;
                dialogue = new String[]{null};
                triggerZones = new int[][]{{80, 0, 0}};
                // The press that reaches step 3 starts the departure animation, which update plays
                // before loading stage 5.
                dialogueSpeakers = new int[]{0, 2, 0, 0};
                dialogue = new String[]{"你干掉的那个Boss并不是魔兽帝王,而是他的克隆体.", "...?", "\u6910我们获得的消息,真正的魔兽帝王已经向着北部的岩热地带逃去了", "我们赶紧出发吧。"};
                game.player.x = 110;
                game.player.y = 0;

                pillarX = 90;
                pillarY = 120;
                shopX = 50;
                shopY = 0;
                game.player.speed = 100.0;
                GameScreen.frameCounter = 20;
                GameScreen.slideOffset = -400;
                phase = 0;
                step = 0;
                game.showTask = false;
                tutorial = true;
                controlsEnabled = true;
                timer = 0;
                cameraFixed = false;
                break;
        }

        // Matches prevY to the placed y, as checkTeleport does after moving the player, so the two
        // values start the stage equal.
        game.player.prevY = game.player.y;
        System.gc();
    }

    /**
     * Enters the shop after 20 consecutive calls, while GameScreen.nextState is 1, in which the
     * player stands at y = 0 with the centre (x + 15) within 15 px of shopX + 75. The count runs
     * past 20 without entering again, so staying in place does not reopen the shop.
     */
    private void updateShopTimer(GameScreen2 game) {
        if (GameScreen.nextState == 1 && game.player.y == 0 &&
                Turret.abs((game.player.x + 15) - (shopX + 75)) <= 15) {
            timer++;
            if (timer == 20) {
                this.game.changeScene(10, 1, true, 2);
                this.game.reloadScene();
            }
        }
        // This reset ignores nextState and y, so only moving away sideways clears the count;
        // jumping above the entrance pauses it instead.
        if (Turret.abs((game.player.x + 15) - (shopX + 75)) > 15) timer = 0;
    }


    /**
     * Runs only while GameScreen.nextState is 1; the shopY parameter shadows the field and sets
     * only the drain depth. Below (shopY + 1) * 30 px the gauge loses dt / 20 per call, above y =
     * 30 it refills to gaugeMax, and in between it keeps its value. Example: stage 7 passes 5, so
     * draining starts below y = 180, and at y = 7200 dt is 2 * (7200 / 3600 + 1) = 6, a loss of
     * 0.3 per call.
     */
    private static void updateAirLevel(GameScreen2 game, double dt, int shopY) {
        if (!(GameScreen.nextState == 1)) return;
        if (game.player.y > (shopY + 1) * 30) {
            // The gauge is reduced only while positive, but one step can take it below zero, and
            // the check below still treats that as empty.
            if (game.player.gauge > 0) game.player.gauge -= dt / 20.0;
        } else if (game.player.y < 30) {
            game.player.gauge = game.player.gaugeMax;
        }

        // An empty gauge costs 0.5 damage on every call until the player rises above y = 30.
        if (game.player.gauge <= 0) {
            game.damagePlayer(0.5);
        }
    }

    /**
     * Stage 7 setup: resets the inventory and player, centres the shop on the 34-column map (34 *
     * 30 / 2 - 75 = 435), and spawns one Actor per {column, row, type} entry at ((column + 1) *
     * 30, (row + 1) * 30). For example, {13, 30, 4} becomes a type 4 Actor at (420, 930); the
     * entry index is passed last.
     */
    private void setupCaveLevel(GameScreen2 game) {
        game.onEnter();
        game.inventory.reset();
        game.player.resetPosition();
        shopActive = true;
        shopX = game.tileMap.tiles[0].length * 30 / 2 - 75;
        shopY = 0;
        triggerZones = null;
        game.player.x = 550;
        game.player.y = 0;
        game.player.speed = 100.0;
        GameScreen.frameCounter = 430;
        GameScreen.slideOffset = -400;
        phase = 0;
        step = 0;
        dialogue = null;
        game.showTask = false;
        tutorial = false;
        controlsEnabled = true;
        bubble = null;

        int[][] enemySpawns = {{13, 30, 4}, {21, 65, 4}, {25, 65, 4}, {20, 112, 1}, {26, 112, 4}, {9, 177, 4}, {13, 177, 1}, {20, 177, 4}, {13, 192, 4}, {21, 192, 4}, {28, 211, 4}, {19, 253, 4}, {26, 253, 1}, {4, 272, 1}, {9, 272, 4}, {18, 286, 1}, {24, 286, 1}, {12, 332, 4}, {19, 332, 3}, {22, 355, 3}, {17, 355, 4}, {27, 355, 0}};

        for (int i = 0; i < enemySpawns.length; i++) {
            game.effects.addElement(new Actor((enemySpawns[i][0] + 1) * 30, (enemySpawns[i][1] + 1) * 30, enemySpawns[i][2], game, i));
        }
        timer = 0;
        // Near the bottom of the 360-row map: 10680 / 30 = 356.
        exitX = 660;
        exitY = 10680;
        System.gc();
    }

    /**
     * Stage 8 setup: keeps the inventory, places the shop at x = 150, zeroes doneTicks for the
     * fuel check, and spawns Actors with the same {column, row, type} layout and (n + 1) * 30
     * placement as stage 7.
     */
    private void setupDeepLevel(GameScreen2 game) {
        game.onEnter();
        doneTicks = 0;
        shopActive = true;
        shopX = 150;
        shopY = 0;
        triggerZones = null;
        bubble = null;
        game.player.x = 300;
        game.player.y = 0;
        game.player.speed = 100.0;
        GameScreen.frameCounter = 130;
        GameScreen.slideOffset = -400;
        phase = 0;
        step = 0;
        dialogue = null;
        game.showTask = false;
        tutorial = false;
        controlsEnabled = true;

        int[][] enemySpawns = {{11, 21, 4}, {23, 21, 3}, {9, 53, 1}, {15, 53, 3}, {6, 78, 3}, {13, 78, 4}, {8, 106, 3}, {15, 106, 4}, {22, 106, 2}, {6, 126, 2}, {12, 126, 1}, {24, 132, 2}, {21, 165, 2}, {28, 165, 3}, {22, 179, 1}, {27, 179, 2}, {7, 224, 2}, {6, 257, 0}, {13, 257, 2}, {19, 260, 0}, {26, 260, 3}, {20, 313, 0}, {28, 313, 2}, {7, 314, 3}, {15, 314, 4}, {7, 329, 0}, {13, 329, 1}, {19, 333, 3}, {28, 333, 2}, {6, 350, 4}, {6, 350, 3}, {19, 363, 0}, {23, 363, 1}, {27, 363, 3}, {15, 378, 1}, {21, 378, 2}};

        for (int i = 0; i < enemySpawns.length; i++) {
            game.effects.addElement(new Actor((enemySpawns[i][0] + 1) * 30, (enemySpawns[i][1] + 1) * 30, enemySpawns[i][2], game, i));
        }

        timer = 0;
        // Lies outside the 1020 by 11400 px map; update's stage 8 case does not test the exit and
        // ends the stage through the fuel check.
        exitX = 100000;
        exitY = 100000;
        System.gc();
    }

    /**
     * Stage 9 setup: like stage 7, but with no inventory reset, player reset or second onEnter
     * call. Spawn values are written as one-based numbers minus 1, so {6 - 1, 347 - 1, 0} is
     * column 5, row 346, and lands at (6 * 30, 347 * 30) = (180, 10410).
     */
    private void setupLavaLevel(GameScreen2 game) {
        shopActive = true;
        shopX = game.tileMap.tiles[0].length * 30 / 2 - 75;
        shopY = 0;
        triggerZones = null;
        game.player.x = 550;
        game.player.y = 0;
        game.player.speed = 100.0;
        GameScreen.frameCounter = 430;
        GameScreen.slideOffset = -400;
        phase = 0;
        step = 0;
        dialogue = null;
        game.showTask = false;
        tutorial = false;
        controlsEnabled = true;
        bubble = null;

        int[][] enemySpawns = {{6 - 1, 347 - 1, 0}, {13 - 1, 347 - 1, 1}, {22 - 1, 347 - 1, 0}, {30 - 1, 347 - 1, 1}, {26 - 1, 347 - 1, 2}, {19 - 1, 336 - 1, 1}, {27 - 1, 336 - 1, 2}, {18 - 1, 299 - 1, 2}, {22 - 1, 299 - 1, 3}, {28 - 1, 299 - 1, 4}, {5 - 1, 283 - 1, 0}, {14 - 1, 283 - 1, 1}, {19 - 1, 267 - 1, 2}, {24 - 1, 267 - 1, 3}, {30 - 1, 267 - 1, 4}, {22 - 1, 250 - 1, 0}, {30 - 1, 250 - 1, 2}, {9 - 1, 235 - 1, 2}, {14 - 1, 235 - 1, 3}, {20 - 1, 235 - 1, 4}, {8 - 1, 221 - 1, 0}, {15 - 1, 221 - 1, 1}, {10 - 1, 198 - 1, 3}, {19 - 1, 198 - 1, 4}, {16 - 1, 184 - 1, 0}, {24 - 1, 184 - 1, 1}, {6 - 1, 163 - 1, 0}, {15 - 1, 163 - 1, 1}, {21 - 1, 144 - 1, 1}, {27 - 1, 144 - 1, 2}, {8 - 1, 125 - 1, 0}, {14 - 1, 125 - 1, 2}, {20 - 1, 117 - 1, 1}, {27 - 1, 117 - 1, 0}, {7 - 1, 101 - 1, 0}, {15 - 1, 101 - 1, 1}, {13 - 1, 101 - 1, 2}, {6 - 1, 75 - 1, 1}, {13 - 1, 75 - 1, 4}, {7 - 1, 63 - 1, 2}, {12 - 1, 63 - 1, 3}, {18 - 1, 63 - 1, 4}, {6 - 1, 25 - 1, 3}, {12 - 1, 25 - 1, 2}};

        for (int i = 0; i < enemySpawns.length; i++) {
            game.effects.addElement(new Actor((enemySpawns[i][0] + 1) * 30, (enemySpawns[i][1] + 1) * 30, enemySpawns[i][2], game, i));
        }

        timer = 0;
        // 10410 / 30 = 347, the row of the deepest spawns; the 352-row map ends at y = 10560.
        exitX = 660;
        exitY = 10410;
        System.gc();
    }


    /**
     * Runs one step of the current stage's script, then applies any queued skip. Stages 0 to 2
     * share a pattern: talk at the talk point, pull the view while talking, show hints during the
     * task, move phase from 1 to 2 once isStageComplete holds, and finish with a second talk at
     * the same point. Stages 4, 5, 12 and 13 have no case here and are driven by keys alone. When
     * a branch calls loadStage, the skip check below finds the request already cleared.
     */
    public final void update(GameScreen2 game) {
        switch (GameScreen.stage) {
            case 0:
                if (step == 0) {
                    // Talk point test: the player must stand in the band -20 <= y <= 0 and within
                    // 30 px of the zone's x, so with x = 100 anything from 70 to 130 qualifies.
                    if (game.player.y <= 0 && game.player.y >= -20 && Turret.abs(game.player.x - triggerZones[0][0]) <= 30) {
                        game.enterTalkState();
                        step = 1;
                        savedCameraX = GameScreen.frameCounter;
                        savedCameraY = GameScreen.slideOffset;
                        bubble = null;
                        game.hideArrowHint();
                    } else {
                        // Until the player arrives, the move hint is drawn 40 px right of and 25
                        // px above the talk point.
                        game.showDialog(triggerZones[0][0] + (30 + 10), triggerZones[0][1] - (20 + 5), 2, "按4键向左移动", -1);
                    }
                }
                // While talking, the view is pinned 120 px left of the talk point (100 - 120 =
                // -20, clamped to 0) and raised 30 px per call until it is at most -200; from the
                // starting -400 it is already there.
                if (GameScreen.nextState == 7) {
                    GameScreen.frameCounter = triggerZones[0][0] - 120;
                    if (GameScreen.frameCounter <= 0) GameScreen.frameCounter = 0;
                    if (GameScreen.slideOffset > triggerZones[0][1] - 320 + 120) GameScreen.slideOffset -= 30;
                }
                // Step 3 is set by onKeyPressed at the empty line; from then on the task panel is
                // shown, and the dig hint appears while the player is at or above the surface.
                if (step == 3) {
                    game.showTask = true;
                    if (game.player.y <= 0) {
                        game.showDialog(game.player.x + 9, game.player.y, 5, "按8键向下挖", -1);
                    } else {
                        game.hideArrowHint();
                    }
                }
                // phase 1 is set by onKeyPressed together with step 3, so this switches to phase 2
                // the first time two of the ore are held.
                if (step == 3 && phase == 1) {
                    if (isStageComplete(game)) {
                        phase = 2;
                    }
                }

                // isStageComplete is checked again here, so if the count drops below the goal the
                // return prompt and talk are held back while phase stays 2.
                if (phase == 2 && isStageComplete(game)) {
                    bubble = "!";
                    if (game.player.y > 30) {
                        // The fly-up hint sits above the player's head, at y minus playerHeight
                        // minus the arrow image's width.
                        game.showDialog(game.player.x + 9, (game.player.y - game.player.playerHeight) - (game.arrowImage.getWidth()), 7, "按2键向上飞行", -1);
                    } else {
                        game.hideArrowHint();
                    }
                    // The closing talk needs the talk point test, a state other than 5 and solid
                    // footing; step 4 then makes the next key in onKeyPressed load stage 1.
                    if (game.player.y <= 0 && game.player.y >= -20 && Turret.abs(game.player.x - triggerZones[0][0]) <= 30 && game.player.state != 5 && game.player.canStandAt(game.player.x, game.player.y)) {
                        step = 4;
                        game.player.land();
                        game.enterTalkState();
                    }
                }
                break;

            case 1:
                // Unlike stage 0, the talk start also calls player.land and leaves the arrow hint
                // alone.
                if (step == 0 && game.player.y <= 0 && game.player.y >= -20 && Turret.abs(game.player.x - triggerZones[0][0]) <= 30) {
                    game.enterTalkState();
                    step = 1;
                    savedCameraX = GameScreen.frameCounter;
                    savedCameraY = GameScreen.slideOffset;
                    bubble = null;
                    game.player.land();
                }
                // Keeps the oxygen and energy hints shown every frame until the stage target is met.
                if (!isStageComplete(game)) {
                    game.gaugeHintsShown = true;
                }
                if (step == 4) {
                    game.showTask = true;
                }
                // The goal counts only once attackCooldown is at or below 0.
                if (step == 4 && phase == 1 && game.player.attackCooldown <= 0) {
                    if (isStageComplete(game)) phase = 2;
                }

                if (phase == 2 && isStageComplete(game)) {
                    bubble = "!";
                    if (game.player.y <= 0 && game.player.y >= -20 && Turret.abs(game.player.x - triggerZones[0][0]) <= 30 && game.player.state != 5 && game.player.canStandAt(game.player.x, game.player.y)) {
                        step = 5;
                        game.gaugeHintsShown = false;
                        game.enterTalkState();
                    }
                }

                // Drains 10 / 20 = 0.5 per call below y = 30.
                updateAirLevel(game, 10.0, 0);
                if (GameScreen.nextState == 7) {
                    GameScreen.frameCounter = triggerZones[0][0] - 120;
                    if (GameScreen.frameCounter <= 0) GameScreen.frameCounter = 0;
                    if (GameScreen.slideOffset > triggerZones[0][1] - 320 + 120) {
                        GameScreen.slideOffset -= 30;
                    }
                }
                break;
            case 2:

                // Stage 2 uses zone entry 1 (x = 100) for both talks and for the view pull.
                if (step == 0 && game.player.y <= 0 && game.player.y >= -20 && Turret.abs(game.player.x - triggerZones[1][0]) <= 30) {
                    game.enterTalkState();
                    step = 1;
                    savedCameraX = GameScreen.frameCounter;
                    savedCameraY = GameScreen.slideOffset;
                    bubble = null;
                }
                if (step == 8) {
                    game.showTask = true;
                    // On the surface the shop hint names the 5 key only when the player already
                    // stands at the entrance that updateShopTimer tests; at y = 240, the depth of
                    // this stage's Actor, a bomb hint appears if findBoxIndex(4) finds a slot.
                    if (game.player.y <= 0) {
                        if (GameScreen.nextState == 1 && game.player.y == 0 && Turret.abs((game.player.x + 15) - (shopX + 75)) <= 15) {
                            game.showDialog(shopX + 70, shopY - 50, 5, "按5键进入商店", -1);
                        } else {
                            game.showDialog(shopX + 70, shopY - 50, 5, "箭头方向为商店入口", -1);
                        }
                    } else if (game.player.y == 30 * 8 && game.findBoxIndex(4) != -1) {
                        // the bomb's slot decides which key is shown
                        int pos = game.findBoxIndex(4);
                        String s = "";
                        switch (pos) {
                            case 0:
                                s = "7";
                                break;
                            case 1:
                                s = "9";
                                break;
                            case 2:
                                s = "*";
                                break;
                            case 3:
                                s = "#";
                                break;
                        }
                        // Placed relative to the view offsets rather than the player.
                        game.showDialog(-55 + GameScreen.frameCounter, 40 + GameScreen.slideOffset, 7, "按" + s + "键使用炸弹", -1);
                    } else {
                        game.hideArrowHint();
                    }
                }

                if (step == 8 && phase == 1 && game.player.attackCooldown <= 0) {
                    if (isStageComplete(game)) {
                        phase = 2;
                        game.hideArrowHint();
                    }
                }

                if (phase == 2 && isStageComplete(game)) {
                    bubble = "!";
                    if (game.player.y <= 0 && game.player.y >= -20 && Turret.abs(game.player.x - triggerZones[1][0]) <= 30 && game.player.state != 5 && game.player.canStandAt(game.player.x, game.player.y)) {
                        step = 9;
                        game.enterTalkState();
                    }
                }

                // Drains 0.25 per call below y = 30; the shop dwell check runs because shopActive
                // is true for this stage.
                updateAirLevel(game, 5.0, 0);
                updateShopTimer(game);

                if (GameScreen.nextState == 7) {
                    GameScreen.frameCounter = triggerZones[1][0] - 120;
                    if (GameScreen.frameCounter <= 0) GameScreen.frameCounter = 0;
                    if (GameScreen.slideOffset > triggerZones[1][1] - 320 + 120) {
                        GameScreen.slideOffset -= 30;
                    }
                }
                break;
            case 3:
                // The pillar rises 10 px per call from 120 to 0, writing tiles 13 and 14 into row
                // pillarY / 30 - 1 at columns pillarX / 30 and the next one. With pillarX 90 these
                // are columns 3 and 4, and rows 2, 1 and 0 are written as pillarY goes from 110
                // down to 40.
                if (GameScreen.nextState == 2) {
                    if (timer == 0 && pillarY > 0) {
                        pillarY -= 10;
                        if (pillarY <= 0) pillarY = 0;

                        if (pillarY > 30) {
                            int tY = (pillarY / 30) - 1;
                            game.tileMap.tiles[tY][pillarX / 30] = 13;
                            game.tileMap.tiles[tY][(pillarX + 30) / 30] = 14;
                        }
                    } else {
                        // Once pillarY is 0 the timer takes over: calls 1 to 10 shift the pillar 6
                        // px left each, calls 11 to 20 shift it back, and later calls lower it 10
                        // px each while trigger entry 0 follows. Ten calls later pillarY reaches
                        // 100 and stage 4 loads.
                        timer++;
                        if (timer <= 10) {
                            pillarX -= 6;
                        } else if (timer <= 20) {
                            pillarX += 6;
                            triggerZones[0][0] = pillarX + 15;
                            triggerZones[0][1] = pillarY;
                        } else {
                            pillarY += 10;
                            triggerZones[0][0] = pillarX + 15;
                            triggerZones[0][1] = pillarY;
                            if (pillarY >= 100) {
                                GameScreen.stage = 4;
                                loadStage(game);
                                this.game.setSubState(8);
                            }
                        }
                    }
                }
                break;
            case 6:
                // Step 1 comes from the first key press. Each call then moves the player to x =
                // 10000, shifts the shop 2 px right and 5 px up, scrolls the view 5 px up and sets
                // sub-state 12; after 30 calls the shop has moved 60 px right and 150 px up, and
                // stage 12 loads.
                if (step == 1) {
                    timer++;
                    triggerZones = null;
                    game.player.x = 10000;
                    this.game.setSubState(12);

                    shopX += 2;
                    shopY -= 5;
                    GameScreen.slideOffset -= 5;
                    if (timer >= 30) {
                        GameScreen.stage = 12;
                        loadStage(game);

                        this.game.changeScene(5, 8, true, 2);
                        this.game.reloadScene();
                    }
                }
                break;
            case 7:
                // Drain rate 2 * (y / 3600 + 1) in integer division: 2 above y = 3600, 4 down to
                // 7200, and so on.
                updateAirLevel(game, 2 * ((game.player.y / 3600) + 1), 5);
                updateShopTimer(game);

                // Proximity text while oreSlots[0] is not 9. The distance is the sum of the x and
                // y gaps to (810, 6360) in 30 px tiles, so a player at (900, 6420) gets (90 + 60)
                // / 30 = 5 and the nearer message; canStandAt checks that fixed point, not the
                // player.
                if (game.inventory.oreSlots[0] != 9) {
                    if (game.player.canStandAt(810, 6360)) {
                        int d = (Turret.abs(game.player.y - 6360) + Turret.abs(game.player.x - 810)) / 30;
                        if (d <= 5) {
                            game.player.say("光线越来越强！");
                        } else if (d <= 8) {
                            game.player.say("我发现了一丝昏暗的光线！");
                        }
                    }
                }

                // Entry needs hasUnitWithState(10) and oreSlots[0] equal to 9; the unit is cleared
                // before stage 10 loads and the boss music starts.
                if (Turret.abs(game.player.x + 14 - exitX) <= 30 && Turret.abs(game.player.y - 14 - exitY) <= 30) {
                    if (game.hasUnitWithState(10) && game.inventory.oreSlots[0] == 9) {
                        game.clearUnit(10);
                        this.game.startTransition(8, true, 2);

                        GameScreen.stage = 10;
                        loadStage(game);
                        game.musicPlayer.playBgm("/boss.mid");
                    } else {
                        game.player.say("得到钥匙和特殊矿石\"钛\"才能进去!");
                    }
                }

                checkTeleport(game);
                break;
            case 8:
                // Drains faster than stage 7 at the same depth: 2 * (y / 3600 + 2) gives 4 near
                // the surface.
                updateAirLevel(game, 2 * ((game.player.y / 3600) + 2), 5);
                updateShopTimer(game);
                checkTeleport(game);
                if (game.inventory.oreSlots[1] != 10) {
                    // Smell distance to (420, 10260) in tiles, computed while oreSlots[1] is not
                    // 10; unlike stage 7, no canStandAt check gates it.
                    int d = (Turret.abs(game.player.y - 10260) + Turret.abs(game.player.x - 420)) / 30;
                    if (d <= 5) {
                        game.player.say("这种味道越来越强烈了, 硒一定在这周围！");
                    } else if (d <= 8) {
                        game.player.say("哇,  好像有一股臭臭的味道挥之不去,难道硒就在附近！");
                    }
                }
                // The message repeats on each call, and because doneTicks is post-incremented,
                // stage 6 loads on the 22nd such call, when doneTicks was 21.
                if (game.inventory.oreSlots[1] == 10 && game.inventory.oreSlots[2] == 11) {
                    game.player.say("燃料收集完成！");
                    if (doneTicks++ > 20) {
                        this.game.startTransition(8, true, 2);
                        GameScreen.stage = 6;
                        loadStage(game);
                    }
                }
                break;
            case 9:
                // 2 * (y / 3600 + 3) gives 6 near the surface; the exit below needs only
                // hasUnitWithState(10), with no ore check.
                updateAirLevel(game, 2 * ((game.player.y / 3600) + 3), 5);
                updateShopTimer(game);
                checkTeleport(game);
                if (Turret.abs(game.player.x + 14 - exitX) <= 30 && Turret.abs(game.player.y - 14 - exitY) <= 30) {
                    if (game.hasUnitWithState(10)) {
                        game.clearUnit(10);
                        this.game.setSubState(8);

                        // load Boss level
                        GameScreen.stage = 11;
                        loadStage(game);

                        game.musicPlayer.playBgm("/boss.mid");
                    } else {
                        game.player.say("只有得到钥匙才能进去!");
                    }
                }
                break;
            case 10: //Boss level 1
                // Runs only while GameScreen.nextState is 1; timer counts calls, and the gate
                // opens at exactly 40.
                if (GameScreen.nextState == 1) {
                    updateAirLevel(game, 5.0, 1);
                    timer++;
                    if (!gateOpen && timer == 40) {
                        gateOpen = true;
                    }

                    // Gate overlap covers x from gateX - 28 to gateX + 30 and y from gateY - 30 to
                    // gateY + playerHeight. With no active units the canvas gets animationFrames =
                    // 30; otherwise queueUnit(9, 4) is called and the gate closes, reopening 40
                    // calls later.
                    if (gateOpen && game.player.x + 28 >= gateX && game.player.x <= gateX + 30 && game.player.y >= gateY - 30 && game.player.y - game.player.playerHeight <= gateY) {
                        if (game.hasNoActiveUnits()) {
                            game.animationFrames = 30;
                        } else {
                            game.queueUnit(9, 4);
                            timer = 0;
                            gateOpen = false;
                        }
                    }

                    // Runs after updateAirLevel, so the gauge ends each call full while the player
                    // stays in the area.
                    if (game.player.x + 28 >= triggerX && game.player.x <= triggerX + 100 && game.player.y >= triggerY - 70 && game.player.y - game.player.playerHeight <= triggerY) {
                        game.player.gauge = game.player.gaugeMax;
                    }
                    // effects includes the boss Actor added by loadStage; once it is empty, stage
                    // 14 loads and the music switches back to /bg.mid.
                    if (game.effects.isEmpty()) {
                        GameScreen.stage = 14;
                        loadStage(game);
                        this.game.changeScene(5, 8, false, 2);
                        game.musicPlayer.playBgm("/bg.mid");
                    }
                }
                break;
            case 11: //Boss level 2
                if (GameScreen.nextState == 1) {
                    // Drains 0.5 per call below y = 180.
                    updateAirLevel(game, 10.0, 5);
                    timer++;
                    if (!gateOpen && timer == 40) {
                        gateOpen = true;
                    }
                    if (gateOpen && game.player.x + 28 >= gateX && game.player.x <= gateX + 30 && game.player.y >= gateY - 30 && game.player.y - game.player.playerHeight <= gateY) {
                        if (game.hasNoActiveUnits()) {
                            game.animationFrames = 30;
                        } else {
                            game.queueUnit(9, 4);
                            timer = 0;
                            gateOpen = false;
                        }
                    }

                    if (game.player.x + 28 >= triggerX && game.player.x <= triggerX + 100 && game.player.y >= triggerY - 70 && game.player.y - game.player.playerHeight <= triggerY) {
                        game.player.gauge = game.player.gaugeMax;
                    }

                    // Stage 11 leads to stage 13, the closing dialogue.
                    if (game.effects.isEmpty()) {
                        GameScreen.stage = 13;
                        loadStage(game);
                        this.game.changeScene(5, 8, false, 0);
                        game.musicPlayer.playBgm("/bg.mid");
                    }
                }
                break;
            case 14:
                // The same departure as stage 6, started at step 3 and using startTransition
                // instead of setSubState; stage 5 loads after 30 calls.
                if (step == 3) {
                    timer++;
                    triggerZones = null;
                    game.player.x = 10000;
                    this.game.startTransition(12, false, 2);

                    shopX += 2;
                    shopY -= 5;
                    GameScreen.slideOffset -= 5;
                    if (timer >= 30) {
                        GameScreen.stage = 5;
                        loadStage(game);

                        this.game.changeScene(5, 8, true, 2);
                        this.game.reloadScene();
                    }
                }
                break;
        }
        GameScreen2 canvasCopy = game;
        StageController self = this;
        // Each entry matches where that stage's own script would lead, except 14, which goes
        // straight to 8 and passes over stage 5. Stages with no entry only clear the request.
        if (advanceRequested == 1) {
            switch (GameScreen.stage) {
                case 0:
                    GameScreen.stage = 1;
                    loadStage(canvasCopy);
                    self.game.setSubState(8);
                    break;
                case 1:
                    GameScreen.stage = 2;
                    loadStage(canvasCopy);
                    self.game.setSubState(8);
                    break;
                case 2:
                    GameScreen.stage = 3;
                    loadStage(canvasCopy);
                    self.game.setSubState(8);
                    break;
                case 3:
                    GameScreen.stage = 4;
                    loadStage(canvasCopy);
                    self.game.setSubState(8);
                    break;
                case 4:
                    GameScreen.stage = 7;
                    loadStage(canvasCopy);
                    self.game.setSubState(8);
                    break;
                case 5:
                    GameScreen.stage = 8;
                    loadStage(canvasCopy);
                    self.game.changeScene(5, 8, false, 0);
                    break;
                case 6:
                    GameScreen.stage = 12;
                    loadStage(canvasCopy);
                    self.game.changeScene(5, 8, false, 0);
                    break;
                case 12:
                    GameScreen.stage = 9;
                    loadStage(canvasCopy);
                    self.game.changeScene(5, 8, false, 0);
                    break;
                case 14:
                    GameScreen.stage = 8;
                    loadStage(canvasCopy);
                    self.game.changeScene(5, 8, false, 0);
                    break;
            }
            // loadStage has already zeroed this when a stage was loaded, so this line matters for
            // stages with no entry.
            self.advanceRequested = 0;
        }
    }

    /**
     * While game.returning is set and GameScreen.nextState is 1, a player within 15 px of y = 0
     * whose centre is within 15 px of shopX + 130 is moved to savedX and savedY. The view is set
     * 120 px left and 200 px above the player, and returning is cleared so the jump happens once.
     */
    private void checkTeleport(GameScreen2 game) {
        if (game.returning && GameScreen.nextState == 1) {
            if (Turret.abs(game.player.y) <= 15 && Turret.abs((game.player.x + 15) - (shopX + 130)) <= 15) {
                game.player.x = game.savedX;
                game.player.y = game.savedY;
                game.player.prevY = game.player.y;
                GameScreen.frameCounter = game.player.x - 120;
                GameScreen.slideOffset = game.player.y - 200;
                game.returning = false;
            }
        }
    }

    /**
     * Runs the shop check for any stage with shopActive, then a per-stage switch. Stages 0 to 2
     * ignore codes -1 to -4, treat '0' as a skip request and otherwise advance dialogue only while
     * GameScreen.nextState is 7. Stages 4, 5, 6, 12 and 14 advance step on any other key without
     * checking the state, and stages 7 to 11 and 15 respond only to the shop key.
     */
    public final void onKeyPressed(int key, GameScreen2 canvas) {
        int keyCode = key;
        GameScreen2 canvasCopy = canvas;
        StageController self = this;
        if (self.shopActive) {

            // Opens the shop from the same spot that updateShopTimer uses. Setting timer to 20
            // stops the dwell check from reopening it on the next update, because that check fires
            // only when timer becomes exactly 20.
            if (GameScreen.nextState == 1 && (keyCode == -5 || keyCode == 53)) {
                if (GameScreen.nextState == 1 && canvasCopy.player.y == 0 && Turret.abs((canvasCopy.player.x + 15) - (self.shopX + 75)) <= 15) {
                    self.game.changeScene(10, 1, true, 2);
                    self.game.reloadScene();
                    self.timer = 20;
                }
            }
        }

        switch (GameScreen.stage) {
            case 0:
                // While GameScreen.nextState is 2, the confirm keys only dismiss the current
                // message.
                if (GameScreen.nextState == 2 && (key == 53 || key == -5)) {
                    canvas.clearMessage();
                    return;
                }

                switch (key) {
                    case -1:
                    case -2:
                    case -3:
                    case -4:
                        return;
                    case '0':
                        advanceRequested = 1;
                        return;
                    default:
                        // Each press moves one line, with step held at dialogue.length - 1 (4
                        // here). Step 3 restores the view saved in update and starts the task;
                        // step 4 loads stage 1. After update sets step to 4 at the closing talk,
                        // the next press makes 5, is held back to 4, and so loads stage 1.
                        if (GameScreen.nextState == 7) {
                            self.step++;
                            if (self.step > self.dialogue.length - 1) self.step--;

                            if (step == 3) {
                                canvas.showMessage("学习开采2块矿石");
                                GameScreen.frameCounter = savedCameraX;
                                GameScreen.slideOffset = savedCameraY;
                                phase = 1;
                            }

                            if (step == 4) {
                                GameScreen.stage = 1;
                                loadStage(canvasCopy);
                                self.game.setSubState(8);
                                return;
                            }
                        }
                }
                break;
            case 1:
                if (GameScreen.nextState == 2 && (key == 53 || key == -5)) {
                    canvas.clearMessage();
                    return;
                }

                switch (key) {
                    case -1:
                    case -2:
                    case -3:
                    case -4:
                        return;
                    case '0':
                        advanceRequested = 1;
                        return;
                    default:
                        // Same scheme with six lines: step 4 starts the oxygen task and restores
                        // the view, and step 5 loads stage 2.
                        if (GameScreen.nextState == 7) {
                            self.step++;
                            if (self.step > self.dialogue.length - 1) self.step--;

                            if (step == 4) {
                                canvas.showMessage("任务2:学习观察氧气表");
                                phase = 1;
                                GameScreen.frameCounter = savedCameraX;
                                GameScreen.slideOffset = savedCameraY;

                            }
                            if (step == 5) {
                                GameScreen.stage = 2;
                                loadStage(canvasCopy);
                                self.game.setSubState(8);
                                return;
                            }
                        }
                }
                break;
            case 2:
                if (GameScreen.nextState == 2 && (key == 53 || key == -5)) {
                    canvas.clearMessage();
                    return;
                }

                switch (key) {
                    case -1:
                    case -2:
                    case -3:
                    case -4:
                        return;
                    case '0':
                        advanceRequested = 1;
                        return;
                    default:
                        // Ten lines: step 8 starts the shop task, and step 9 loads stage 3.
                        if (GameScreen.nextState == 7) {
                            self.step++;
                            if (step > dialogue.length - 1) step--;


                            if (step == 8) {
                                canvas.showMessage("任务3：商店与战斗");
                                phase = 1;
                                GameScreen.frameCounter = savedCameraX;
                                GameScreen.slideOffset = savedCameraY;

                            }
                            if (step == 9) {
                                GameScreen.stage = 3;
                                loadStage(canvasCopy);
                                self.game.setSubState(8);
                                return;
                            }
                        }
                        break;
                }
                break;
            case 3:
                // Stage 3 is an animation, so only the skip key is handled.
                if (key == '0') {
                    advanceRequested = 1;
                    return;
                }
                break;
            case 4:
                // '0' queues the skip without moving step. Any other code, including -1 to -4,
                // advances a line, and the 11th press sets step to 11, which is held at 10 while
                // stage 7 loads.
                if (key == '0') {
                    self.advanceRequested = 1;
                    break;
                } else {
                    self.step++;
                    if (self.step >= 11) {
                        self.step = 10;
                        GameScreen.stage = 7;
                        self.loadStage(canvasCopy);
                        self.game.setSubState(8);
                        return;
                    }
                    break;
                }
            case 5:
                // The sixth press loads stage 8.
                if (key == '0') {
                    self.advanceRequested = 1;
                    break;
                } else {
                    self.step++;
                    if (self.step >= 6) {
                        self.step = 5;
                        GameScreen.stage = 8;
                        self.loadStage(canvasCopy);
                        self.game.setSubState(8);
                        return;
                    }
                    break;
                }
            case 6:
                // step stops at 1, the value at which update's stage 6 case plays the departure.
                if (key == '0') {
                    self.advanceRequested = 1;
                    break;
                } else {
                    self.step++;
                    if (self.step >= 2) {
                        self.step = 1;
                        return;
                    }
                    break;
                }
            case 12:
                // The fifth press loads stage 9, with a scene change instead of setSubState.
                if (key == '0') {
                    self.advanceRequested = 1;
                    break;
                } else {
                    self.step++;
                    if (self.step >= 5) {
                        self.step = 4;
                        GameScreen.stage = 9;
                        self.loadStage(canvasCopy);
                        self.game.changeScene(5, 8, false, 0);
                        break;
                    }
                    break;
                }
            case 13:
                // While GameScreen.nextState is 2, any key hides the hint and changes to scene 1.
                // Otherwise keys step through the five lines, and the fifth press holds step at 4,
                // sets sub-state 2 and shows the hint.
                if (GameScreen.nextState == 2) {
                    canvas.showHint = false;
                    self.game.changeScene(1, 1, true, 2);
                    self.game.reloadScene();
                    return;
                }

                self.step++;
                if (self.step >= 5) {
                    self.step = 4;
                    self.game.setSubState(2);
                    canvas.showHint = true;
                    return;
                }
                break;
            case 14:
                // step stops at 3, reached on the third press, where update starts the departure
                // animation.
                if (key == '0') {
                    self.advanceRequested = 1;
                    break;
                } else {
                    self.step++;
                    if (self.step >= 4) {
                        self.step = 3;
                        return;
                    }
                    break;
                }
        }
    }
}

/*
 * Draws one complete frame of the playing screen onto a 240×320 Graphics, and can also load raw
 * resource bytes. render paints in a fixed back-to-front order, so later layers cover earlier
 * ones. The order is: a wrapping mirrored background, the shop, the visible tile window, boss and
 * prop sprites, drops, actors, turret effects, doors, NPCs, the dialog, gauge hints, the player,
 * the shop door, ores, other entities, a skip hint, the minimap and the HUD. World positions
 * become screen positions by subtracting the statics frameCounter (horizontal) and slideOffset
 * (vertical), read through both GameScreen and GameScreen2, so these act as the camera. Most state
 * comes from the GameScreen2 given to the constructor, and render also advances counters on it
 * (shopTick, gold, tick, animFrame). tiles must be assigned, rectangular and non-empty before
 * render or the size getters run.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer
{
  /**
   * Source of every image, the player, the task state and the entity lists read by render; render
   * also writes several animation counters back into it.
   */
  private GameScreen2 game;
  /**
   * 地图tile数组.
   */
  public byte[][] tiles;
  /**
   * Vertical shift added to each tile's screen y and to the shop and shop-door y; 0 leaves tiles
   * exactly at the camera position.
   */
  public int offsetY;
  /**
   * Horizontal position of the mirrored background pair. render folds it back into the range from
   * -bgroundWidth to bgroundWidth before drawing, so outside code may push it past either end;
   * with width 240, -250 becomes 240 and 250 becomes -240.
   */
  int scrollX;
  /**
   * Counts render calls and only paces the blinking player dot on the minimap; it is separate from
   * the static GameScreen.frameCounter used as camera x.
   */
  private int frameCounter;

  public MapRenderer(GameScreen2 game)
  {
    this.game = game;
    this.offsetY = 0;
  }

  /**
   * Reads a bundled resource from the jar root into a buffer of exactly length bytes. It returns
   * null on any exception, including a missing resource. It reads until the buffer is full or the
   * resource ends, since a single read call can return fewer bytes than asked for.
   */
  public final byte[] loadResource(String s, int length)
  {
    // Allocated before the try, so a negative length throws here instead of returning null; if the
    // resource is shorter than length, the unread tail keeps its zero fill and the array is still
    // returned.
    byte[] buffer = new byte[length];

    try
    {
      InputStream inputstream = getClass().getResourceAsStream(
          new StringBuffer().append("/").append(s).toString());
      int done = 0;
      int n;
      // Stops on a full buffer, at end of stream (-1) or on a 0 return; for length 100 with reads
      // of 60 then 40, done ends at 100.
      while (done < length && (n = inputstream.read(buffer, done, length - done)) > 0)
      {
        done += n;
      }
      inputstream.close();
      System.gc();
      return buffer;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    System.gc();
    return null;
  }

  public final int getPixelWidth()
  {
    // Width at 30 px per tile, taken from row 0, so all rows are expected to have the same length;
    // an empty tiles array throws.
    return tiles[0].length * 30;
  }

  public final int getPixelHeight()
  {
    // Height at 30 px per tile row.
    return tiles.length * 30;
  }

  public final void render(Graphics g)
  {
    frameCounter++;
    // scrollUnitX and scrollUnitY are the camera's world position; they decide which tiles and
    // minimap cells are visited and are subtracted from world coordinates below.
    int scrollUnitX = GameScreen.frameCounter;
    int scrollUnitY = GameScreen.slideOffset;
    int bw = game.bgroundWidth;

    // Scrolling the bgrounds.
    if (scrollX < -bw)
      scrollX = bw;
    else if (scrollX > bw)
      scrollX = -bw;

    // 显示背景图, 左右各画一张 (一张镜像) 实现循环滚动.
    Image bgroundImage = game.bgroundImage;
    int bgroundOffsetX = scrollX;
    // Background y follows the player's world y at one sixth the rate, 50 px lower; player.y 600
    // gives 150.
    int bgroundOffsetY = game.player.y / 6 + 50;
    {
      int imageWidth = bgroundImage.getWidth();
      int imageHeight = bgroundImage.getHeight();
      int mirrorOffsetX = 0;
      // Fills the whole screen with one flat colour first, so any area the two background copies
      // leave uncovered is still painted every frame.
      g.setColor(1338879);
      g.fillRect(0, 0, 240, 320);
      // Puts the unmirrored copy beside the mirrored one on the open side: with width 240, scrollX
      // -100 puts it at 140 and scrollX 100 puts it at -140. At exactly -width neither test
      // matches and it stays at 0.
      if (bgroundOffsetX > -imageWidth && bgroundOffsetX < 0)
        mirrorOffsetX = bgroundOffsetX + imageWidth;
      else if (bgroundOffsetX >= 0 && bgroundOffsetX <= imageWidth)
        mirrorOffsetX = bgroundOffsetX - imageWidth;
      // Transform 2 is Sprite.TRANS_MIRROR, so this copy is flipped horizontally, while transform
      // 0 on the next call draws the other copy as stored; their shared edge is therefore a mirror
      // join.
      g.drawRegion(game.bgroundImage, 0, 0, imageWidth, imageHeight, 2,
          bgroundOffsetX, bgroundOffsetY, 0);
      g.drawRegion(game.bgroundImage, 0, 0, imageWidth, imageHeight, 0,
          mirrorOffsetX, bgroundOffsetY, 0);
    }

    {
      Graphics g2 = g;
      GameScreen2 screen = game;

      // The shop is drawn before the tile layer, so tiles painted afterwards cover any part of it
      // that overlaps them.
      if (screen.taskChecker.shopActive)
      {
        // shopTick advances only while the shop is active; shopTick/2%3 picks one of three
        // equal-width frames, each held for two calls (ticks 0-1 frame 0, 2-3 frame 1, 4-5 frame
        // 2).
        screen.shopTick++;
        GameScreen2.drawImageClipped(screen.shopEddyImage, screen.shopTick / 2 % 3
            * screen.shopEddyImage.getWidth() / 3, 0,
            screen.shopEddyImage.getWidth() / 3, screen.shopEddyImage
                .getHeight(), screen.taskChecker.shopX - GameScreen2.frameCounter + 36,
            screen.taskChecker.shopY - screen.shopImage.getHeight() - GameScreen2.slideOffset
                + 1 + screen.tileMap.offsetY - 23, g2);
        // The shop's bottom row lands one pixel below shopY (y = shopY - height + 1), shifted by
        // tileMap.offsetY like the tiles; the animated figure above is drawn 36 px right of it and
        // 23 px higher than the shop's top.
        GameScreen2.drawImageClipped(screen.shopImage, 0, 0,
            screen.shopImage.getWidth(), screen.shopImage.getHeight(),
            screen.taskChecker.shopX - GameScreen2.frameCounter,
            screen.taskChecker.shopY - screen.shopImage.getHeight() - GameScreen2.slideOffset
                + 1 + screen.tileMap.offsetY, g2);
      }
    }

    // 渲染tile地图层.
    for (int tileY1 = (scrollUnitY - 60)/30;
        tileY1 < (scrollUnitY + 320 + 60) /30;
        tileY1++)
    {
      // Rows and columns run from two tiles before the camera edge to two tiles past the far
      // screen edge. For example, scrollUnitY 300 visits rows 8 to 21 (pixels 240 to 659), while
      // the screen shows 300 to 619. Near 0 the start goes negative and the bounds test below
      // skips those rows.
      for (int tileX1 = (scrollUnitX - 60) / 30;
          tileX1 < (scrollUnitX + 240 + 60) / 30;
          tileX1++)
      {
        // Cells outside the array are skipped, which lets the window hang past the map edges; the
        // column bound uses row 0's length.
        if (tileY1 < 0 || tileY1 >= tiles.length
            || tileX1 < 0 || tileX1 >= tiles[0].length)
          continue;

        // Tile values are 1-based indices into a tileset 16 cells across with 30 px cells: value
        // 18 gives idx 17, source column 1 and row 1, so source pixel (30, 30).
        int idx = tiles[tileY1][tileX1] - 1, srcX = idx % 16, srcY = idx / 16;

        GameScreen2.drawImageClipped(game.mapImage, srcX * 30, srcY * 30, 30, 30,
            tileX1 * 30 - scrollUnitX, tileY1 * 30 - scrollUnitY + offsetY,
            g);
        // Deep rows get a shading overlay from transparentImage: rows from 240 on use a 30 px
        // piece starting at its vertical middle, rows 120 to 239 its top 30 px, and rows above 120
        // get none. The 240 test must come first or deep rows would fall into the 120 branch.
        if (tileY1 >= 240)
          GameScreen2.drawImageClipped(game.transparentImage, 0,
              game.transparentImage.getHeight() / 2, 30, 30, tileX1 * 30
              - scrollUnitX, tileY1 * 30 - scrollUnitY + offsetY, g);
        else if (tileY1 >= 120)
          GameScreen2.drawImageClipped(game.transparentImage, 0, 0, 30, 30, tileX1 * 30
              - scrollUnitX, tileY1 * 30 - scrollUnitY + offsetY, g);
      }
    }

    // Restores the whole-screen clip before the boss and item layers are drawn.
    g.setClip(0, 0, 240, 320);

    // 渲染boss.
    {
      Graphics g2 = g;
      GameScreen2 gs = game;
      // While cameraFixed is set, the boss sprite is drawn with its left edge at triggerX and its
      // bottom edge at triggerY.
      if( gs.taskChecker.cameraFixed )
      {
        GameScreen2.drawImageClipped(gs.bossO2Image, 0, 0,
            gs.bossO2Image.getWidth(), gs.bossO2Image.getHeight(),
            gs.taskChecker.triggerX - GameScreen2.frameCounter,
            gs.taskChecker.triggerY - GameScreen2.slideOffset - gs.bossO2Image.getHeight(), g2);
      }
    }

    // boss手中的道具.
    {
      Graphics g2 = g;
      GameScreen2 gs = game;

      // propImage holds 27 equal-width frames side by side; this draws frame index 3,
      // bottom-aligned at gateY.
      if( gs.taskChecker.gateOpen )
        GameScreen2.drawImageClipped(gs.propImage,
            gs.propImage.getWidth() / 27 * 3,
            0, gs.propImage.getWidth() / 27,
            gs.propImage.getHeight(),
            gs.taskChecker.gateX - GameScreen2.frameCounter,
            gs.taskChecker.gateY - gs.propImage.getHeight() - GameScreen2.slideOffset, g2);
    }

    // boss关卡的门.
    switch( GameScreen.stage )
    {
    // Only stages 7 and 9 show the boss door; every other stage skips it.
    case 7:
    case 9:
      drawBossDoor(g);
      break;
    default:
      break;
    }

    // 渲染待捡取的物品
    {
      for( int i = 0; i < game.drops.size(); i++ )
      {
        Drop drop = (Drop) game.drops.elementAt(i);
        {
          // arkImage is treated as two frames side by side; the cached size is refreshed on every
          // frame, and drop.state picks the frame by multiplying the frame width.
          drop.rangeWidth = drop.world.arkImage.getWidth() / 2;
          drop.rangeHeight = drop.world.arkImage.getHeight();
          // 超过20帧后闪烁.
          if (drop.age <= 20 || drop.age % 2 == 0)
            GameScreen2.drawImageClipped(drop.world.arkImage,
                drop.state * drop.rangeWidth, 0, drop.rangeWidth, drop.rangeHeight,
                drop.x - GameScreen.frameCounter, drop.y - GameScreen.slideOffset - drop.rangeHeight,
                g);
        }
        {
          // State 1 shows a bubble above the player saying what was picked up. Result 0 shows text
          // only; any other result also shows frame result - 1 of the 27-frame propImage.
          if( drop.state == 1)
          {
            int npcImageHeight = drop.world.talkImage.getHeight();
            int quarterHeroWidth = drop.world.player.playerWidth / 4;
            int heroWidth = drop.world.playerImage.getHeight();
            int heroX = drop.world.player.x;
            int currentHeroY = drop.world.player.y;
            String text;
            int lellipse;
            if(drop.result == 0)
            {
              text = "\u83b7\u5f97\u91d1\u94b1+500";
              // Bubble width is the text width plus 20 px, matching the 10 px inset used when the
              // text is drawn.
              lellipse = GameScreen2.smallFont.stringWidth(text) + 20;
              drop.world.drawBubble(g, heroX + quarterHeroWidth / 2,
                  currentHeroY - heroWidth, lellipse, 30);
            }
            else
            {
              text = "获得道具";
              // One prop frame's width is added so the icon fits too; the icon is drawn starting
              // exactly where the text ends.
              lellipse = GameScreen2.smallFont.stringWidth(text) + drop.world.propImage.getWidth() / 27 + 20;
              drop.world.drawBubble(g, heroX + quarterHeroWidth / 2,
                  currentHeroY - heroWidth, lellipse, 30);
              GameScreen2.drawImageClipped(drop.world.propImage, (drop.result - 1) * drop.world.propImage.getWidth() / 27, 0,
                  drop.world.propImage.getWidth() / 27, drop.world.propImage.getHeight(),
                  (heroX - lellipse / 2) + GameScreen2.smallFont.stringWidth(text) - GameScreen.frameCounter + quarterHeroWidth / 2 + 10,
                  (currentHeroY - heroWidth - npcImageHeight) - GameScreen.slideOffset - 30, g);
            }
            // Drawn after the bubble so the text is not covered. x is lellipse/2 left of heroX +
            // quarterHeroWidth/2 (the point given to drawBubble), plus 10.
            Turret.drawOutlinedText(g, text, (heroX - lellipse / 2) + 10 - GameScreen.frameCounter + quarterHeroWidth / 2,
                (currentHeroY - heroWidth - npcImageHeight) - GameScreen.slideOffset + 5 - 30 + GameScreen2.smallFont.getHeight() / 2,
                0, -1, GameScreen2.smallFont);
          }
        }
      }
    }

    Actor actor;

    // 渲染角色.
    for (int i = 0; i < game.effects.size(); i++)
    {
      {
        actor = (Actor) game.effects.elementAt(i);

        // Actors with an odd cooldown are not drawn this frame, so while cooldown steps by one
        // each frame the actor flashes. kind chooses the drawing routine, and unknown kinds draw
        // nothing.
        if( actor.cooldown % 2 == 0)
        {
          switch( actor.kind )
          {
          case 0:
          case 1:
            actorBomb(g, actor);
            break;

          case 2:
          case 3:
          case 4:
            actorMushroom(g, actor);
            break;

          case 5:
            actorBossA(g, actor);
            break;

          case 6:
            actorBossB(g, actor);
            break;

          default:
            break;
          }
        }

        //boss血条.
        if (actor.kind == 5 || actor.kind == 6)
        {
          // The boss bar is drawn even on frames where the boss is skipped, so it does not flash.
          // The top half of bossHpImage is drawn whole; the bottom half is drawn over it at
          // hp/maxHp of the width. For example, width 100, hp 30 and maxHp 120 give 25 px.
          // Multiplying first keeps small ratios from truncating to 0; maxHp must be nonzero.
          g.setClip(0, 0, 240, 320);
          int hpImgWidth = actor.world.bossHpImage.getWidth();
          int hpImgHeight = actor.world.bossHpImage.getHeight() / 2;
          GameScreen2.drawImageClipped(actor.world.bossHpImage, 0, 0,
              hpImgWidth, hpImgHeight, 5, 300, g);
          GameScreen2.drawImageClipped(actor.world.bossHpImage, 0, hpImgHeight, hpImgWidth
              * actor.hp / actor.maxHp, hpImgHeight, 5, 300,
              g);
        }
      }
    }

    // 渲染攻击特效.
    for (int i = 0; i < game.turrets.size(); i++)
    {
      Turret turret = (Turret) game.turrets.elementAt(i);
      // State 0 uses a sheet of two columns and three rows: the column follows timer parity and
      // the row is type - 4, so types 4 to 6 use rows 0 to 2. State 1 plays a four-frame blast,
      // each frame held three timer ticks, shifted 5 px left and 5 px down.
      switch (turret.state)
      {
      case 0:
        GameScreen2.drawImageClipped(turret.world.kjPropImage,
            turret.timer % 2 * turret.world.kjPropImage.getWidth() / 2,
            (turret.type - 4) * turret.world.kjPropImage.getHeight() / 3,
            turret.world.kjPropImage.getWidth() / 2,
            turret.world.kjPropImage.getHeight() / 3,
            turret.x - GameScreen.frameCounter,
            turret.y - GameScreen.slideOffset - turret.world.kjPropImage.getHeight() / 3, g);
        break;

      case 1:
        GameScreen2.drawImageClipped(turret.world.blastImage,
            turret.timer / 3 % 4 * turret.world.blastImage.getWidth() / 4, 0,
            turret.world.blastImage.getWidth() / 4,
            turret.world.blastImage.getHeight(),
            turret.x - GameScreen.frameCounter - 5,
            turret.y - GameScreen.slideOffset - turret.world.blastImage.getHeight() + 5, g);
        break;

      default:
        break;
      }
    }

    // 门.
    if (game.returning)
    {
      {
        Graphics gfx7 = g;
        // gold serves as this animation's counter and is incremented by rendering. gold/2%3 cycles
        // three door frames, two calls each. The door's bottom sits at world y 0, 120 px right of
        // shopX.
        GameScreen2.drawImageClipped(game.doorImage,
            (game.gold++ / 2 % 3) * game.doorImage.getWidth() / 3, 0,
            game.doorImage.getWidth() / 3,
            game.doorImage.getHeight(), game.taskChecker.shopX + 120-GameScreen.frameCounter,
            -GameScreen.slideOffset-game.doorImage.getHeight(), gfx7);
      }
    }

    // 渲染敌人.
    if (game.taskChecker.triggerZones != null)
    {
      {
        Graphics gfx = g;
        GameScreen2 gs = game;
        // Each triggerZones row is read as x, y and frame: the figure is drawn bottom-aligned at
        // x, y, and frame picks one of the two halves of npcImage.
        for (int i = 0; i < gs.taskChecker.triggerZones.length; i++)
        {
          // Because && short-circuits, tick++ runs only when the first two tests pass; it then
          // advances once per zone per frame, and values 0-5 of every 10 show the small talk icon
          // above the figure while 6-9 hide it.
          if (GameScreen2.nextState != 7 && gs.taskChecker.bubble != null
              && gs.tick++ % 10 <= 5)
            GameScreen2.drawImageClipped(gs.talkSmallImage, 0, 0,
                gs.talkSmallImage.getWidth(), gs.talkSmallImage.getHeight(),
                (gs.taskChecker.triggerZones[i][0]-GameScreen2.frameCounter),
                (gs.taskChecker.triggerZones[i][1]-gs.npcImage.getHeight()-GameScreen2.slideOffset-gs.talkSmallImage.getHeight()),
                gfx);

          GameScreen2.drawImageClipped(gs.npcImage,
              gs.taskChecker.triggerZones[i][2] * gs.npcImage.getWidth() / 2, 0,
              gs.npcImage.getWidth() / 2,
              gs.npcImage.getHeight(),
              gs.taskChecker.triggerZones[i][0]-GameScreen2.frameCounter,
              gs.taskChecker.triggerZones[i][1]-gs.npcImage.getHeight()-GameScreen2.slideOffset,
              gfx);
        }
      }
    }

    g.setClip(0, 0, 240, 320);
    // The dialog goes on after the world layers so it covers them, but before the gauge hints, the
    // player and the HUD.
    game.drawDialog(game.dialogX, game.dialogY, game.dialogWidth, g);

    // 氧气和能量提示.
    {
      Graphics gfx6 = g;
      GameScreen2 gs = game;
      // Each hint alternates between the two halves of infoRimImage every 4 animFrame ticks;
      // animFrame only advances while the hints are shown.
      if (gs.gaugeHintsShown)
      {
        int staminaMeterWidth = gs.infoRimImage.getWidth();
        int staminaMeterHeight = gs.infoRimImage.getHeight();
        int staminaMeterHeight2 = GameScreen2.smallFont.getHeight();
        gfx6.setColor(65280);
        // Font.getFont(32, 1, 8) asks for FACE_PROPORTIONAL, STYLE_BOLD, SIZE_SMALL.
        gfx6.setFont(Font.getFont(32, 1, 8));
        gs.animFrame++;
        
        // The first hint appears as soon as the gauge is below its maximum, with a connector line
        // from (25, 33) down and across to the hint at y 65.
        if( gs.player.gauge < gs.player.gaugeMax )
        {
          GameScreen2.drawImageClipped(gs.infoRimImage,
              (gs.animFrame / 4 % 2) * staminaMeterWidth / 2, 0,
              staminaMeterWidth / 2, staminaMeterHeight,
              30, 60, gfx6);
          
          gfx6.drawLine(25, 33, 25, 65);
          gfx6.drawLine(25, 65, 30, 65);
          gfx6.setColor(10620173);
          gfx6.drawString("氧气", 30 + staminaMeterWidth / 4 - GameScreen2.smallFont.stringWidth("氧气") / 2,
              60 + staminaMeterHeight / 2 - staminaMeterHeight2 / 2, 0);
        }
        
        // The second hint appears when the gauge is empty. It is placed below the first at
        // staminaMeterHeight + 70, with a longer connector starting at x 10. With a positive
        // maximum, an empty gauge is also below the maximum, so both hints then show together.
        if( gs.player.gauge <= 0 )
        {
          GameScreen2.drawImageClipped( gs.infoRimImage,
              (gs.animFrame / 4 % 2) * staminaMeterWidth / 2, 0,
              staminaMeterWidth / 2, staminaMeterHeight,
              30, staminaMeterHeight + 70, gfx6);
          gfx6.setColor(65280);
          gfx6.drawLine(10, 33, 10, staminaMeterHeight + 75);
          gfx6.drawLine(10, staminaMeterHeight + 75, 30, staminaMeterHeight + 75);
          gfx6.setColor(10620173);
          gfx6.drawString("能量", 30 + staminaMeterWidth / 4 - GameScreen2.smallFont.stringWidth("能量") / 2,
              staminaMeterHeight + 70 + staminaMeterHeight / 2 - staminaMeterHeight2 / 2,
              0);
        }
      }
    }

    // 渲染玩家角色.
    {
      Graphics gfx12 = g;
      Hero player = game.player;

      // A zero playerWidth means the sprite sizes are not cached yet, so they are read from the
      // images once, on the first frame; needleImage is split into 6 equal frames.
      if( player.playerWidth == 0 ) // 初始化player
      {
        player.playerWidth = player.game.playerImage.getWidth();
        player.playerHeight = player.game.playerImage.getHeight();
        player.capWidth = player.game.capImage.getWidth();
        player.capHeight = player.game.capImage.getHeight();
        player.shoesWidth = player.game.shoesImage.getWidth(); 
        player.shoesHeight = player.game.shoesImage.getHeight(); 
        player.needleFrameWidth = player.game.needleImage.getWidth() / 6;
        player.needleFrameHeight = player.game.needleImage.getHeight();
        player.faceWidth = player.game.faceImage.getWidth();
        player.faceHeight = player.game.faceImage.getHeight();
      }
      // Copies the camera into the player so the pose code below can subtract hero.cameraX and
      // hero.cameraY.
      player.cameraX = GameScreen.frameCounter;
      player.cameraY = GameScreen.slideOffset;

      //render hero的自言自语.
      {
        Hero hero8 = player;
        Graphics g13 = gfx12;
        if (hero8.dialogTimer > 0)
        {
          String text;
          if( (text = hero8.dialogText) != null )
          {
            int talkImgWidth = hero8.game.talkImage.getWidth();
            int talkImgHeight = hero8.game.talkImage.getHeight();
            // Width is text width + 20, capped at 160; the % 160 leaves smaller values unchanged.
            // Rows are text width / (width + 20) + 2. A 300 px text gives width 160 and 300/180 +
            // 2 = 3 rows; a 100 px text gives width 120 and 0 + 2 = 2 rows.
            int lellipse6 = GameScreen2.smallFont.stringWidth(text) + 20 >= 160 
                ? 160 : (GameScreen2.smallFont.stringWidth(text) + 20) % 160;
            int bubbleHeight = GameScreen2.smallFont.getHeight() * (GameScreen2.smallFont.stringWidth(text) / (lellipse6 + 20) + 2);
            g13.setColor(-1);
            // The bubble is centred on x + playerWidth/8, half of one of the four frames in
            // playerImage. It sits on top of the talk pointer image, which sits on the player's
            // head.
            g13.fillRoundRect(((hero8.x - GameScreen.frameCounter) - lellipse6 / 2) + hero8.playerWidth / 8,
                ((hero8.y - hero8.playerHeight) - bubbleHeight) - talkImgHeight - GameScreen.slideOffset, lellipse6, bubbleHeight, 10, 10);
            g13.setColor(0);
            g13.drawRoundRect(((hero8.x - GameScreen.frameCounter) - lellipse6 / 2) + hero8.playerWidth / 8,
                ((hero8.y - hero8.playerHeight) - bubbleHeight) - talkImgHeight - GameScreen.slideOffset, lellipse6, bubbleHeight, 10, 10);
            GameScreen2.drawImageClipped(hero8.game.talkImage, 0, 0, talkImgWidth, talkImgHeight,
                (hero8.x - GameScreen.frameCounter) + hero8.playerWidth / 8 - talkImgWidth / 2,
                (hero8.y - hero8.playerHeight) - GameScreen.slideOffset - talkImgHeight,
                g13);
            // Wraps at 150 px, within the 160 px width cap.
            GameScreen2.drawWrappedText(text, ((hero8.x - GameScreen.frameCounter) + hero8.playerWidth / 8 - lellipse6 / 2) + 10 - talkImgWidth / 2,
                ((hero8.y - GameScreen.slideOffset) - hero8.playerHeight) - talkImgHeight - bubbleHeight + GameScreen2.smallFont.getHeight() / 2, 150,
                GameScreen2.smallFont, g13);
          }
        }
      }

      // Every pose is drawn only when frameTick is even, so an odd frameTick hides the player for
      // that frame.
      if (player.frameTick % 2 == 0)
      {
        switch (player.pose)
        {
          case 0:
          {
            Graphics gfx = gfx12;
            Hero hero = player;

            // Standing pose uses column 3 of the 4-column playerImage. The legs, from source y 24
            // down, are drawn in place; the top 24 px are drawn separately so they can bob.
            GameScreen2.drawImageClipped(hero.game.playerImage, hero.playerWidth / 4 * 3, 24,
                hero.playerWidth / 4, hero.playerHeight - 24,
                hero.x - hero.cameraX, hero.y - hero.cameraY - hero.playerHeight + 24, gfx);

            // 上半身上下起伏.
            int bob = hero.animTick % 20 <= 10 ? 1 : 0;
            // bob is 1 while animTick%20 is 0 to 10 and 0 for 11 to 19, so the upper body drops a
            // pixel for 11 of every 20 ticks.
            GameScreen2.drawImageClipped(hero.game.playerImage, hero.playerWidth / 4 * 3, 0,
                hero.playerWidth / 4, 24,
                hero.x - hero.cameraX, hero.y - hero.cameraY - hero.playerHeight + bob, gfx);

            //氧气耗尽
            if(hero.gauge <= 0)
            {
              // With an empty gauge, the top third of faceImage covers the face. A three-frame
              // sweat drop, each frame held 3 ticks, is centred on the frame (sweat width/6 is
              // half a sweat frame) and placed 15 px above the head.
              GameScreen2.drawImageClipped(hero.game.faceImage, 0, 0, hero.faceWidth, hero.faceHeight / 3,
                  hero.x - hero.cameraX, hero.y - hero.cameraY - hero.playerHeight + bob, gfx);
              GameScreen2.drawImageClipped(hero.game.sweatImage,
                  hero.animTick / 3 % 3 * hero.game.sweatImage.getWidth() / 3, 0,
                  hero.game.sweatImage.getWidth() / 3, hero.game.sweatImage.getHeight(),
                  hero.x - hero.cameraX + hero.playerWidth / 8 - hero.game.sweatImage.getWidth() / 6,
                  hero.y - hero.cameraY - hero.playerHeight + bob - 15, gfx);
            }

            // capImage and shoesImage are 4 columns by 5 rows: column 3 matches the standing body,
            // and capFrame and shoesFrame pick the row. The cap bobs with the body; the shoes'
            // bottom edge sits one pixel below y.
            GameScreen2.drawImageClipped(hero.game.capImage, hero.capWidth / 4 * 3,
                hero.capHeight / 5 * hero.capFrame, hero.capWidth / 4, hero.capHeight / 5,
                hero.x - hero.cameraX, hero.y - hero.cameraY - hero.playerHeight + bob, gfx);

            GameScreen2.drawImageClipped(hero.game.shoesImage, hero.shoesWidth / 4 * 3,
                hero.shoesHeight / 5 * hero.shoesFrame, hero.shoesWidth / 4, hero.shoesHeight / 5,
                hero.x - hero.cameraX, hero.y - hero.cameraY - hero.shoesHeight / 5 + 1, gfx);

            break;
          }

          case 1:
            player.drawBody(gfx12, player.bodyFrame, 1, 0);
            break;

          // Poses 2 to 4 alternate two layouts on animTick parity: odd ticks pass -2 to drawBody
          // and a different hand offset, even ticks pass 0.
          case 2:
          {
            if (player.animTick % 2 != 0)
            {
              player.drawBody(gfx12, 3, 2, -2);
              // This x offset centres one needle frame within one body frame: (playerWidth/4 -
              // needleFrameWidth)/2.
              player.drawHand(gfx12, 0, (player.playerWidth / 4 - player.needleFrameWidth) / 2, 6);
              break;
            }
            player.drawBody(gfx12, 3, 2, 0);
            player.drawHand(gfx12, 0, (player.playerWidth / 4 - player.needleFrameWidth) / 2, 10);
            break;
          }

          case 3:
            // Poses 3 and 4 set flipped before drawing, and the hit pose below mirrors its sprites
            // according to whichever of them ran last.
            player.flipped = false;
            if (player.animTick % 2 != 0)
            {
              player.drawBody(gfx12, 2, 1, -2);
              player.drawHand(gfx12, 5, -player.needleFrameWidth / 2 - 1, -3);
              break;
            }
            player.drawBody(gfx12, 2, 1, 0);
            player.drawHand(gfx12, 5, -player.needleFrameWidth / 2 - 4, -3);
            break;

          case 4:
            player.flipped = true;
            if( player.animTick % 2 != 0)
            {
              player.drawBody(gfx12, 2, 1, -2);
              player.drawHand(gfx12, 6, player.playerWidth / 4 - 7, -3);
              break;
            }
            player.drawBody(gfx12, 2, 1, 0);
            player.drawHand(gfx12, 6, player.playerWidth / 4 - 4, -3);
            break;

          case 5:
          {
            Graphics gfx11 = gfx12;
            Hero hero6 = player;
            int hero6Width = hero6.game.flyImage.getWidth();
            // flyImage holds two frames side by side, alternating on each animTick. It is centred
            // on the body frame's centre (flyImage width/4 back from x + playerWidth/8) and drawn
            // 13 px above the top of the body.
            int flyImageOffset = hero6.animTick % 2 * hero6Width / 2;
            int flyImageRes = 0;
            int hero6Width2 = hero6.game.flyImage.getWidth() / 2;
            int heroHeight = hero6.game.flyImage.getHeight();
            int heroX = (hero6.x - hero6.game.flyImage.getWidth() / 4)
                + hero6.playerWidth / 8 - hero6.cameraX;
            int heroY = ((hero6.y - hero6.playerHeight) - hero6.cameraY)
                - 3 - 10;
            GameScreen2.drawImageClipped(hero6.game.flyImage, flyImageOffset,
                flyImageRes, hero6Width2, heroHeight, heroX, heroY, gfx11);
            hero6.drawBody(gfx11, 3, 1, -10);
            break;
          }

          // 受击.
          case 7:
          {
            if( player.frameTick % 2 == 0)
            {
              Graphics gfx9 = gfx12;
              Hero hero = player;

              int hitPlayerImage_w = hero.game.hitPlayerImage.getWidth();
              int hitPlayerImage_h = hero.game.hitPlayerImage.getHeight();
              int hitCapImage_w = hero.game.hitCapImage.getWidth();
              int hitCapImage_h = hero.game.hitCapImage.getHeight();
              int hitShoesImage_w = hero.game.hitShoesImage.getWidth();
              int hitShoesImage_h = hero.game.hitShoesImage.getHeight();

              // Transform 2 (mirror) is used when flipped is false and 0 when it is true; the
              // body's bottom edge is at y.
              gfx9.drawRegion(hero.game.hitPlayerImage,0,0,
                  hitPlayerImage_w, hitPlayerImage_h,
                  hero.flipped ? 0 : 2, hero.x - hero.cameraX,
                  hero.y - hero.cameraY - hitPlayerImage_h,0);

              // Cap and shoes are drawn only when their frame is not negative, each from a 5-row
              // sheet. When mirrored, the shoes go to the body's right edge and the cap to its
              // left; unmirrored, they swap sides.
              if (!hero.flipped)
              {
                if( hero.capFrame >= 0 )
                {
                  gfx9.drawRegion(hero.game.hitCapImage, 0,
                      hero.capFrame * (hitCapImage_h / 5),
                      hitCapImage_w, hitCapImage_h / 5,
                      2, hero.x - hero.cameraX,
                      (hero.y - hero.cameraY) - hitPlayerImage_h, 0);
                }

                if( hero.shoesFrame >= 0 )
                {
                  gfx9.drawRegion(hero.game.hitShoesImage,
                      0, hero.shoesFrame * (hitShoesImage_h / 5),
                      hitShoesImage_w, hitShoesImage_h / 5,
                      2, ((hero.x - hero.cameraX) + hitPlayerImage_w) - hitShoesImage_w,
                      ((hero.y - hero.cameraY) - hitShoesImage_h / 5), 0);
                }
              }
              else
              {
                if (hero.capFrame >= 0)
                  gfx9.drawRegion(hero.game.hitCapImage,
                      0, hero.capFrame * (hitCapImage_h / 5),
                      hitCapImage_w, hitCapImage_h / 5,
                      0, (((hero.x - hero.cameraX) + hitPlayerImage_w) - hitCapImage_w),
                      (hero.y - hero.cameraY) - hitPlayerImage_h, 0);
                if (hero.shoesFrame >= 0)
                  gfx9.drawRegion(hero.game.hitShoesImage,
                      0, hero.shoesFrame * (hitShoesImage_h / 5),
                      hitShoesImage_w, hitShoesImage_h / 5,
                      0, hero.x - hero.cameraX,
                      (hero.y - hero.cameraY) - hitShoesImage_h / 5, 0);
              }
            }
            break;
          }

          case 8:
          {
            Graphics gfx = gfx12;
            Hero hero = player;
            // drawImage is used without clipping help, so the clip is reset first to let the death
            // image appear anywhere on screen.
            gfx.setClip(0, 0, 240, 320);
            gfx.drawImage(hero.game.deathImage,
                hero.x - GameScreen.frameCounter,
                hero.y - GameScreen.slideOffset - hero.playerHeight, 0);
            break;
          }

          default:
            break;
        }
      }
    }

    //入口门.
    {
      Graphics gfx7 = g;
      GameScreen2 gs8 = game;
      int door_w;
      if (gs8.taskChecker.shopActive)
      {
        // Centres one of the door's three frames on the shop's middle (width/6 is half a frame),
        // shifted vertically by tileMap.offsetY like the shop.
        int sx11 = (gs8.taskChecker.shopX + gs8.shopImage.getWidth() / 2 - gs8.shopDoorImage.getWidth() / 6)
            - GameScreen2.frameCounter;
        int sy11 = (gs8.taskChecker.shopY - gs8.shopDoorImage.getHeight())
            - GameScreen2.slideOffset + 1 + gs8.tileMap.offsetY;
        door_w = gs8.shopDoorImage.getWidth()/3;
        Image door_img = gs8.shopDoorImage;
        // Clips to one frame and shifts the whole strip left by frame × door_w, so only that frame
        // shows. gold is incremented here as well, so when the returning door is also drawn, gold
        // grows by two per render.
        gfx7.setClip(sx11,sy11,door_w,door_img.getHeight());
        // glowOffset is min(timer/2, 10): the door starts 10 px low and rises to rest over 20
        // timer ticks; timer 8 gives 4, leaving it 6 px low.
        int glowOffset = gs8.taskChecker.timer / 2 >= 10 ? 10 : gs8.taskChecker.timer / 2;
        gfx7.drawImage(door_img, sx11 - (gs8.gold++ / 3 % 3) * door_w, sy11 + 10 - glowOffset, 0);
        // Restored at once, because the narrow door clip would otherwise hide everything drawn
        // after it.
        gfx7.setClip(0, 0, 240, 320);
      }
    }

    // 渲染矿石.
    for (int i = 0; i < game.itemDrops.size(); i++)
    {
      ItemDrop it2 = game.getEntity(i);
      // Only ores in state 0 are drawn; kind picks a 30 px frame of oreImage, bottom-aligned at y
      // using the full image height.
      if(it2.state == 0)
      {
        GameScreen2.drawImageClipped(game.oreImage, it2.kind * 30, 0, 30, 30,
            it2.x - GameScreen.frameCounter,
            it2.y - GameScreen.slideOffset - game.oreImage.getHeight(), g);
      }
    }

    // Remaining entities are drawn by GameScreen2 after the ores, so they appear on top of them.
    game.drawEntities(g);

    // 跳过过场动画.
    {
      Graphics gfx = g;
      GameScreen2 gs2 = game;
      // While tutorial is set, the skip hint is centred horizontally at y 300.
      if(gs2.taskChecker.tutorial)
      {
        gfx.setColor(0x000000);
        gfx.setClip(0, 0, 240, 320);
        gfx.setFont(GameScreen2.smallFont);
        gfx.drawString("按0键跳过", 240 / 2 - GameScreen2.smallFont.stringWidth("按0键跳过") / 2, 300, 0);
      }
    }

    // minimap.
    {
      // The minimap is a 56×69 box at (180, 3); 0xb4 is 180. Each tile becomes a 3×3 cell, and the
      // tile at the camera's position maps to (198, 21).
      g.setClip(0xb4, 3, 56, 69);
      g.setColor(625407);
      g.fillRect(180, 3, 56, 69);

      // The loops span 8 rows above to 17 below and 10 columns left to 14 right of the camera
      // tile, which reaches past every side of the box; the clip trims the overflow.
      for (int y2 = ((scrollUnitY - 240)/30);
          y2 <= (scrollUnitY + 320 + 210) / 30;
          y2++)
      {
        for (int x2 = ((scrollUnitX - 300) / 30);
            x2 <= (scrollUnitX + 240 + 180) / 30;
            x2++)
        {
          if (y2 < 0 || y2 >= tiles.length || x2 < 0 || x2 >= tiles[0].length)
            continue;

          g.setClip(180, 3, 56, 69);

          {
            byte tile = tiles[y2][x2];
            MapRenderer mapRenderer = this;
            boolean walkable = false;
            // Linear scan of the player's walkableTiles. Walkable cells are coloured by depth band
            // (rows below 120, 120 to 239, and 240 on, the same bands as the tile overlay); all
            // other cells get one colour.
            for (int i = 0; i < mapRenderer.game.player.walkableTiles.length; i++)
            {
              if (tile != mapRenderer.game.player.walkableTiles[i])
                continue;
              walkable = true;
              break;
            }

            g.setColor(walkable
                ? (y2 < 120 ? 12554065
                    : (y2 < 240 ? 10581055 : 9529400))
                    : 7949861
            );

            // Cell position is the tile offset from the camera times 3. With the camera at (300,
            // 600), tile (13, 22) gives x 198 + 3×3 = 207 and y 21 + 2×3 = 27.
            g.fillRect(198 + ((x2 * 30 - scrollUnitX) / 30) * 3, 21 + ((y2 * 30 - scrollUnitY) / 30) * 3, 3, 3);
          }
        }
      }

      // The player dot shows for three renders and hides for three, paced by this renderer's own
      // counter; its y, like the actor dots', uses y - 30, one tile up.
      if( frameCounter / 3 % 2 == 0)
      {
        g.setColor(65280);
        g.fillRect(
            198 + ((game.player.x - scrollUnitX) / 30) * 3,
            21 + ((game.player.y - 30 - scrollUnitY) / 30) * 3, 3, 3);
      }

      // Every entry in effects gets a dot in one colour, whatever its kind or cooldown.
      for( int i = 0; i < game.effects.size(); i++)
      {
        actor = (Actor) game.effects.elementAt(i);
        g.setColor(255 << 16);
        g.fillRect(198 + ((actor.x - scrollUnitX) / 30) * 3,
            21 + ((actor.y - 30 - scrollUnitY) / 30) * 3, 3, 3);
      }
    }

    // HUD.
    {
      Graphics gfx = g;
      GameScreen2 gs2 = game;
      // screen
      GameScreen2.drawImageClipped(gs2.gameRimImage, 0, 0, gs2.gameRimImage.getWidth(),
          gs2.gameRimImage.getHeight(), 0, 0, gfx);

      //hp
      int hp1_w = gs2.hpImage.getWidth();
      int hp1_h = gs2.hpImage.getHeight();
      // The left half of hpImage shows health and the right half energy, each clipped so only the
      // bottom share equal to value/max shows. With height 60, hp 30 and maxHp 100, the share is
      // 18, so the clip top is 45 and the image's lowest 18 rows show (it spans y 3 to 62). maxHp
      // and gaugeMax must be nonzero.
      gfx.setClip(4, hp1_h+3-(int)(((hp1_h*gs2.player.hp)/gs2.player.maxHp)), hp1_w/2, hp1_h);
      gfx.drawImage(gs2.hpImage, 4, 3, 0);

      //energy
      gfx.setClip(4+hp1_w/2, hp1_h+3-(int)(((hp1_h*gs2.player.gauge)/gs2.player.gaugeMax)), hp1_w/2, hp1_h);
      gfx.drawImage(gs2.hpImage, 4, 3, 0);

      gfx.setClip(0, 0, 240, 320);
      // Four quick slots sit 30 px apart from x 45, and an id of 0 means empty. propImage is 27
      // frames across cellW, so the clip is one frame wide and the image is shifted left by id - 1
      // frames. Ids with no items left get a 27×27 shade from shadeArgb, drawn with alpha
      // blending.
      for( int i = 0; i < 4; i++ )
      {
        if( gs2.inventory.quickSlots[i] != 0)
        {
          gfx.setClip(45 + i * 30, 1, gs2.inventory.cellW / 27, gs2.inventory.cellH);
          gfx.drawImage( gs2.inventory.propImage, 45 + i * 30
              - (gs2.inventory.quickSlots[i] - 1) * gs2.inventory.cellW / 27, 1, 0);
          if( gs2.inventory.countItems(gs2.inventory.quickSlots[i]) <= 0)
            gfx.drawRGB(gs2.inventory.shadeArgb, 0, 27, 45 + i * 30, 1, 27, 27, true);

          // The count is drawn while the slot clip is still set, so it is limited to the slot's
          // area.
          Turret.drawNumber( gs2.inventory.numberImage,
              gs2.inventory.countItems(gs2.inventory.quickSlots[i]), (45 + i * 30) + 2, 3, gfx);
        }
      }

      // 当前深度 (层数).
      int layer = 0;
      gfx.setClip(0, 0, 240, 320);
      // Depth is the player's tile row (y / 30); a negative y shows as 0.
      layer = gs2.player.y >= 0 ? gs2.player.y / (30) : 0;

      gfx.setClip( 0, 0, 240, 320);
      // Right-aligned at x 221: the digit count times the digit width, where numberImage is split
      // into 10 equal cells. Layer 123 with 7 px cells starts at 200.
      Turret.drawNumber( gs2.inventory.numberImage, layer,
          221 - (new StringBuffer().append("").append(layer).toString()).length()
              * (gs2.inventory.numberImage.getWidth()/10), 73, gfx);
    }

    // Leaves a whole-screen clip for whatever draws after render.
    g.setClip(0, 0, 240, 320);
  }

/**
 * Draws the boss door centred on exitX with its bottom edge at exitY.
 */
private void drawBossDoor(Graphics g)
{
  GameScreen2.drawImageClipped(game.bossDoorImage, 0, 0,
      game.bossDoorImage.getWidth(), game.bossDoorImage.getHeight(),
      game.taskChecker.exitX - GameScreen.frameCounter - game.bossDoorImage.getWidth() / 2,
      game.taskChecker.exitY - game.bossDoorImage.getHeight() - GameScreen.slideOffset, g);
}

/**
 * Draws kinds 0 and 1 from npc1Image, a 5-column by 2-row sheet: frame picks the column and kind
 * the row. Facing 0 is mirrored with transform 2 and facing 1 is drawn as stored. Only states 0
 * and 8 draw, with the sprite's bottom 10 px below y.
 */
private void actorBomb(Graphics g, Actor actor)
{
  {
    {
      Graphics gfx9 = g;
      Actor actor7 = actor;
      int frameWidth = actor7.world.npc1Image.getWidth() / 5;
      int frameHeight = actor7.world.npc1Image.getHeight() / 2;
      switch (actor7.state)
      {
        case 0:
        {
          switch (actor7.facing)
          {
            case 0:
              gfx9.drawRegion(actor7.world.npc1Image, actor7.frame * frameWidth, frameHeight
                  * actor7.kind, frameWidth, frameHeight, 2, actor7.x - GameScreen.frameCounter,
                  (actor7.y - GameScreen.slideOffset) - frameHeight + 10, 0);
              break;

            case 1:
              GameScreen2.drawImageClipped(actor7.world.npc1Image, actor7.frame * frameWidth, frameHeight * actor7.kind, frameWidth,
                  frameHeight, actor7.x - GameScreen.frameCounter, (actor7.y - GameScreen.slideOffset) - frameHeight + 10, gfx9);
              break;
          }
          break;
        }
        case 8:
          switch (actor7.facing)
          {
            case 0:
              gfx9.drawRegion(actor7.world.npc1Image, actor7.frame * frameWidth, frameHeight*actor7.kind, frameWidth, frameHeight, 2,
              actor7.x - GameScreen.frameCounter, (actor7.y - GameScreen.slideOffset) - frameHeight + 10, 0);
              break;
            case 1:
              GameScreen2.drawImageClipped(actor7.world.npc1Image, actor7.frame * frameWidth, frameHeight*actor7.kind, frameWidth, frameHeight,
              actor7.x - GameScreen.frameCounter, (actor7.y - GameScreen.slideOffset) - frameHeight + 10, gfx9);
              break;
          }
      }
    }
  }
}

/**
 * Draws kinds 2 to 4 from npc2Image, 5 columns by 3 rows, with row kind - 2, so kind 2 uses row 0.
 * Facing and state work as in actorBomb, but the bottom sits 1 px above y.
 */
private void actorMushroom(Graphics g, Actor actor)
{
  {
    {
      Graphics gfx7 = g;
      Actor actor7 = actor;
      int frameWidth = actor.world.npc2Image.getWidth() / 5;
      int frameHeight = actor.world.npc2Image.getHeight() / 3;
      switch (actor.state)
      {
        case 0:
        {
          switch (actor7.facing)
          {
            case 0:
              gfx7.drawRegion(actor7.world.npc2Image, actor7.frame * frameWidth, (actor7.kind - 2) * frameHeight, frameWidth, frameHeight, 2,
                                       actor7.x - GameScreen.frameCounter, ((actor7.y - GameScreen.slideOffset) - frameHeight) - 1, 0);
              break;

            case 1:
              GameScreen2.drawImageClipped(actor7.world.npc2Image, actor7.frame * frameWidth, (actor7.kind - 2) * frameHeight, frameWidth, frameHeight,
                  actor7.x - GameScreen.frameCounter, ((actor7.y - GameScreen.slideOffset) - frameHeight) - 1, gfx7);
              break;
          }
          break;
        }
        case 8:
          switch (actor7.facing)
          {
            case 0:
              gfx7.drawRegion(actor7.world.npc2Image, actor7.frame * frameWidth, (actor7.kind - 2) * frameHeight, frameWidth, frameHeight, 2,
                      actor7.x - GameScreen.frameCounter, ((actor7.y - GameScreen.slideOffset) - frameHeight) - 1, 0);
              break;
            case 1:
              GameScreen2.drawImageClipped(actor7.world.npc2Image, actor7.frame * frameWidth, (actor7.kind-2) * frameHeight, frameWidth, frameHeight,
                      actor7.x - GameScreen.frameCounter, ((actor7.y - GameScreen.slideOffset) - frameHeight) - 1, gfx7);
              break;
          }
      }
    }
  }
}

/**
 * States 0, 2 and 8 draw the same body-and-hand pair; any other state draws nothing.
 */
private void actorBossA(Graphics g, Actor actor)
{
  {
    {
      int bodyWidth = actor.world.bossImage.getWidth();
      int bodyHeight = actor.world.bossImage.getHeight();
      // Hand width grows with offset while one edge stays put. For facing 0 the left edge moves
      // left by offset, so the right edge stays at body left + 116 for offset up to 5 (offset 3:
      // left +71, width 45) and at +104 above 5. Facing 1 mirrors both sprites and keeps the
      // hand's left edge at body left + 50, so it grows rightward.
      int handWidth = actor.offset + (actor.offset > 5 ? 30 : 42);
      switch( actor.state )
      {
        case 0:
        {
          switch( actor.facing )
          {
            case 0:
            {
              GameScreen2.drawImageClipped(actor.world.bossImage, 0, 0, bodyWidth, bodyHeight,
                  (actor.x - bodyWidth / 2) - GameScreen.frameCounter,
                  (actor.y - GameScreen.slideOffset) - bodyHeight - 1, g);
              GameScreen2.drawImageClipped(actor.world.bossHandImage, 0, 0,
                  handWidth,
                  actor.world.bossHandImage.getHeight(),
                  ((((actor.x - actor.offset) - GameScreen.frameCounter) - bodyWidth / 2) + 74),
                  (((actor.y - bodyHeight) + 82) - GameScreen.slideOffset), g);
              break;
            }

            case 1:
              g.drawRegion(actor.world.bossImage, 0, 0, bodyWidth, bodyHeight, 2,
                  (actor.x - bodyWidth / 2) - GameScreen.frameCounter,
                  (actor.y - GameScreen.slideOffset) - bodyHeight - 1, 0);
              g.drawRegion(actor.world.bossHandImage, 0, 0,
                  handWidth, actor.world.bossHandImage.getHeight(),
                  2, ((actor.x - GameScreen.frameCounter) - bodyWidth / 2) + 50,
                  ((actor.y - bodyHeight) + 82) - GameScreen.slideOffset, 0);
              break;
          }
          break;
        }
        case 2:
          switch( actor.facing )
          {
            case 0:
              GameScreen2.drawImageClipped(actor.world.bossImage, 0, 0, bodyWidth, bodyHeight,
                  (actor.x - bodyWidth / 2) - GameScreen.frameCounter,
                  (actor.y - GameScreen.slideOffset) - bodyHeight - 1, g);
              GameScreen2.drawImageClipped(actor.world.bossHandImage, 0, 0,
                  handWidth,
                  actor.world.bossHandImage.getHeight(),
                  ((((actor.x - actor.offset) - GameScreen.frameCounter) - bodyWidth / 2) + 74),
                  (((actor.y - bodyHeight) + 82) - GameScreen.slideOffset), g);
              break;

            case 1:
              g.drawRegion(actor.world.bossImage, 0, 0, bodyWidth, bodyHeight, 2,
                  (actor.x - bodyWidth / 2) - GameScreen.frameCounter, (actor.y
                  - GameScreen.slideOffset) - bodyHeight - 1, 0);
              g.drawRegion(actor.world.bossHandImage, 0, 0,
                  handWidth,
                  actor.world.bossHandImage.getHeight(),
                  2, (actor.x - GameScreen.frameCounter)
                  - bodyWidth / 2 + 50,
                  ((actor.y - bodyHeight) + 82) - GameScreen.slideOffset, 0);
              break;
          }
          break;

        case 8:
          switch (actor.facing)
          {
            case 0:
              GameScreen2.drawImageClipped(actor.world.bossImage, 0, 0, bodyWidth, bodyHeight,
                  (actor.x - bodyWidth / 2) - GameScreen.frameCounter,
                  (actor.y - GameScreen.slideOffset) - bodyHeight - 1, g);
              GameScreen2.drawImageClipped(actor.world.bossHandImage, 0, 0,
                  handWidth,
                  actor.world.bossHandImage.getHeight(),
                  ((((actor.x - actor.offset) - GameScreen.frameCounter) - bodyWidth / 2) + 74),
                  (((actor.y - bodyHeight) + 82) - GameScreen.slideOffset), g);
              break;

            case 1:
              g.drawRegion(actor.world.bossImage, 0, 0, bodyWidth, bodyHeight, 2,
                  (actor.x - bodyWidth / 2) - GameScreen.frameCounter,
                  (actor.y - GameScreen.slideOffset) - bodyHeight - 1, 0);
              g.drawRegion(actor.world.bossHandImage, 0, 0,
                  handWidth,
                  actor.world.bossHandImage.getHeight(),
                  2, ((actor.x - GameScreen.frameCounter) - bodyWidth / 2) + 50,
                  ((actor.y - bodyHeight) + 82) - GameScreen.slideOffset, 0);
              break;
          }
      }
    }
  }
}

/**
 * States 0 and 2 share one branch and state 8 has its own; every hand draw uses the top half of
 * boss2HandImage.
 */
private void actorBossB(Graphics g, Actor actor)
{
  {
    int bodyWidth = actor.world.boss2Image.getWidth();
    int bodyHeight = actor.world.boss2Image.getHeight();
    // For facing 0, the hand's left edge is body left + 46 - offset and its width offset + 48,
    // keeping the right edge at +94 for offset up to 5 (+76 above 5). For facing 1 the mirrored
    // hand starts at body left + 98 + offset.
    int handWidth = actor.offset + (actor.offset > 5 ? 30 : 48);
    switch( actor.state )
    {
      case 0:
      case 2:
      {
        switch( actor.facing)
        {
          case 0:
            GameScreen2.drawImageClipped(actor.world.boss2Image, 0, 0, bodyWidth, bodyHeight,
                (actor.x - bodyWidth / 2) - GameScreen.frameCounter,
                (actor.y - GameScreen.slideOffset) - bodyHeight - 1, g);
            GameScreen2.drawImageClipped(actor.world.boss2HandImage, 0, 0,
                handWidth, actor.world.boss2HandImage.getHeight() / 2,
                ((actor.x - actor.offset - GameScreen.frameCounter - bodyWidth / 2) + 46),
                (actor.y - bodyHeight) + 84 - GameScreen.slideOffset, g);
            break;

          case 1:
            g.drawRegion(actor.world.boss2Image, 0, 0, bodyWidth, bodyHeight, 2,
                (actor.x - bodyWidth / 2) - GameScreen.frameCounter, (actor.y
                - GameScreen.slideOffset) - bodyHeight - 1, 0);
            // Width is held to the image width so the source region stays inside boss2HandImage,
            // which Graphics.drawRegion requires.
            if( handWidth <= actor.world.boss2HandImage.getWidth())
              g.drawRegion(actor.world.boss2HandImage, 0, 0,
                  handWidth, actor.world.boss2HandImage.getHeight() / 2,
                  2, (actor.x - GameScreen.frameCounter)
                  - bodyWidth / 2 + 98 + actor.offset, ((actor.y - bodyHeight) + 82)
                  - GameScreen.slideOffset, 0);
            else
              g.drawRegion(actor.world.boss2HandImage, 0, 0,
                  actor.world.boss2HandImage.getWidth(), actor.world.boss2HandImage.getHeight() / 2,
                  2, (actor.x - GameScreen.frameCounter)
                  - bodyWidth / 2 + 98 + actor.offset, ((actor.y - bodyHeight) + 82)
                  - GameScreen.slideOffset, 0);
            break;
        }
        break;
      }
      case 8:
        switch (actor.facing)
        {
          case 0:
            GameScreen2.drawImageClipped(actor.world.boss2Image, 0, 0, bodyWidth, bodyHeight,
                (actor.x - bodyWidth / 2) - GameScreen.frameCounter,
                (actor.y - GameScreen.slideOffset) - bodyHeight - 1, g);
            GameScreen2.drawImageClipped(actor.world.boss2HandImage, 0, 0,
                handWidth, actor.world.boss2HandImage.getHeight() / 2,
                ((actor.x - actor.offset - GameScreen.frameCounter - bodyWidth / 2) + 46),
                (actor.y - bodyHeight) + 84 - GameScreen.slideOffset, g);
            break;
          case 1:
            g.drawRegion(actor.world.boss2Image, 0, 0, bodyWidth, bodyHeight, 2,
                (actor.x - bodyWidth / 2) - GameScreen.frameCounter, (actor.y
                - GameScreen.slideOffset) - bodyHeight - 1, 0);
            // In state 8, facing 1 always draws the full image width, whatever offset is.
            g.drawRegion(actor.world.boss2HandImage, 0, 0,
                actor.world.boss2HandImage.getWidth(), actor.world.boss2HandImage.getHeight() / 2,
                2, (actor.x - GameScreen.frameCounter)
                - bodyWidth / 2 + 98 + actor.offset, ((actor.y - bodyHeight) + 82)
                - GameScreen.slideOffset, 0);
            break;
        }
        break;
    }
  }
}
}

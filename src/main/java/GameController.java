/**
 * Runs a game shell in which ScriptRunner hands each callback the id of a state, and every
 * callback switches on that id to drive menus, the splash, a cutscene, an audio player, a scene
 * picker or the active game screen. Static fields hold what the callbacks share: the active
 * screen, two sound handles with the current loop sound id, the language list and the splash start
 * time. onCommand and onUpdate prepare a state, onTimer advances it, and onScroll and onDrag turn
 * pointer and key input into pushes of new states. paintState, onFlag, onRegion and onMeasure
 * draw. Menu choices are built by setMenuItems and resolved in onScroll into states, dialogs or a
 * new level through enterScreen.
 */
public final class GameController extends ScriptRunner implements GameContext {
  public static GameScreen2 screen;

  /**
   * Grows by 20 on each onTimer call that is not cut short by the orientation check. Effects store
   * it as their start time, and onRegion uses it to blink an image.
   */
  public static int frameTicks;

  public static final int[] menuLayout = {1, 3, 6, 8, 5, 4, 6, 8, 2};

  public static int[] iconIds = {400, 401, 483, 403, 402, 0};

  // Изображение главного меню
  private ImageEncoder menu = new ImageEncoder(0.8F);

  /**
   * Shared by showPrompt and showDialog. States 12, 13, 14 and 30 scroll and draw it, and onFlag
   * scales it during their transitions.
   */
  private static Widget messageBox = new Widget(0.8F);

  /**
   * Scratch rectangle reused by onScroll for a slot sprite and by onMeasure for the progress bar,
   * where index 0 is the left edge and index 2 the width once scaleRectAt has run.
   */
  private int[] bounds = new int[4];

  // Звуковые слоты
  private static int sfxHandleA = -1;
  /**
   * Last sound id passed to playLoop, kept even while sound is disabled so it can be replayed. A
   * value of 0 means no loop.
   */
  private static int loopSoundId;
  private static int musicHandle = -1;

  private TextLayout textPanel = new TextLayout();
  public static int startState;

  public static boolean needsRedraw2;

  private static long startTime;

  /**
   * For each entry of the "languages" app property, the first k in 0..10 whose string k+9 equals
   * that entry. An entry with no match keeps the default 0.
   */
  private static int[] languageIds;
  /**
   * -1 means no language has been applied yet, which makes the next applyLanguage reload the font
   * variants as well.
   */
  private static int currentLanguage = -1;

  /**
   * False only for the language whose index plus 9 is 14. It is passed negated to
   * Widget.openMessage and Widget.openDialog.
   */
  public static boolean notSpecialLanguage;

  /**
   * Returns 1 only for state 35 when screen.needsInit is set, and 0 in every other case. Both
   * limits are reset to 0 on every call before any early return, so a state sets its own limit
   * afterwards, as case 20 does.
   */
  public final int onCommand(int sfxId, int id, int pitch) {
    setLimitA(0);
    setLimitB(0);

    if (sfxId == 11) return 0;

    // Pitch 11 resets GameState and pushes command 10 and then one more entry, skipping the rest
    // of the setup.
    if (pitch == 11) {
      GameState.reset();
      pushCommand(10);
      pushOne();
      return 0;
    }

    if (pitch == 12) {
      GameState.save();
      Platform.markStarted();
    }

    int isEffectSfx = 0;
    // These waits are queued before the per-state work and a second group after it, so the states
    // that return early skip the trailing group.
    flushInput();
    queueWait(8);
    queueWait(16);
    queueWait(12);

    switch (sfxId) {
      case 0:
        SlotPanel.reset();

        boolean useFaceLatest = false;
        // Reads the number between the first '/' and the next '.' of the platform string, with 20
        // as the fallback. For "Nokia5800d-1/21.0.1" that gives 21, which is not below 20, so the
        // extra wait 6 is not pushed.
        String platformProp = System.getProperty("microedition.platform");
        if (platformProp != null && platformProp.startsWith("Nokia5800")) {
          int end = platformProp.indexOf(47) + 1;
          int j = TextUtil.parseInt(platformProp.substring(end, platformProp.indexOf(46, end)), 20);

          useFaceLatest = j < 20;
        }

        if (useFaceLatest) {
          pushWait(6);
        }

        queueWait(6);
        queueWait(14);

        if (pitch == 0) {
          // Выделение слотов звука
          if (sfxHandleA == -1) {
            // Handles are allocated once and reused; -1 marks a handle that is not yet allocated,
            // which makes playLoop and playOnce do nothing.
            sfxHandleA = SoundManager.allocate();
          }
          if (musicHandle == -1) {
            musicHandle = SoundManager.allocate();
          }

          // Largest random shift, in radians, applied to each circle angle.
          float fuzz = 0.020943953F;

          CircleAngles.circleTable = new float[200];
          int slot = 0;

          // Builds 100 points around a circle. Each base angle is i times 2π/100, moved by a
          // random amount within plus or minus fuzz, with cosine and sine stored next to each
          // other so that the table holds 200 floats. At i = 25 the base angle is π/2, which puts
          // roughly (0, 1) in slots 50 and 51.
          for (int i = 0; i < 100; i++) {
            float angle = 6.2831855F * i / 100.0F - fuzz + Platform.random.nextFloat() * 2.0F * fuzz;

            CircleAngles.circleTable[(slot++)] = ((float)Math.cos(angle));
            CircleAngles.circleTable[(slot++)] = ((float)Math.sin(angle));
          }

          String[] availableLanguages = TextUtil.split((String)Platform.getAppProperty("languages"), ",");
          languageIds = new int[availableLanguages.length];
          for (int i = 0; i < availableLanguages.length; i++) {
            String required = availableLanguages[i];
            for (int k = 0; k < 11; k++) {
              if (required.equals(ResourceArchive.getString(k + 9))) {
                languageIds[i] = k;
                break;
              }
            }
          }

          // -1 means no language has been chosen. A detected match sets it, and the value tested
          // after GameState.load decides the fallback.
          GameState.mode = -1;

          // Подбор языка по самому длинному общему префиксу с локалью
          String detected = Platform.getLocale();
          int bestIdx = -1;

          if (detected != null) {
            int available = detected.length();
            // Starting at 1 means a language needs at least two leading characters in common with
            // the locale. The backward scan with a strict comparison keeps the highest index on a
            // tie. With locale "en-US" and languages "de,en", "en" shares 2 characters and wins. A
            // locale of "e" can never reach 2, so nothing is picked.
            int bestLen = 1;

            for (int required = availableLanguages.length; required-- > 0; ) {
              String name = availableLanguages[required];

              int max = MathUtil2.min(available, name.length());

              int same;
              for (same = 0; same < max && detected.charAt(same) == name.charAt(same); same++) {}

              if (same > bestLen) {
                bestLen = same; bestIdx = required;
              }
            }
          }

          if (bestIdx >= 0) {
            GameState.mode = languageIds[bestIdx];
          }

          GameState.load();
          currentLanguage = -1;

          // Falls back in this order: a known mode, the only available language, and otherwise
          // state 2, where the user picks from the language menu.
          if (GameState.mode >= 0) {
            applyLanguage(GameState.mode);
          } else if (languageIds.length == 1) {
            applyLanguage(languageIds[0]);
          } else {
            pushWait(2);
          }
        }
        return 0;

      case 1:
      case 2:
      case 6:
        resetInput();
        return 0;

      case 3:
        queueWait(6);
        queueWait(14);
        break;

      case 4:
        queueWait(7);
        Cutscene.init();
        break;

      case 20:
        queueWait(10);
        AudioPlayer.onAction(pitch);

        // Pitch 10 in state 20 also sets limit A to 750.
        if (pitch == 10) {
          setLimitA(750);
        }
        break;

      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 28:
      case 29:
      case 31:
      case 32:
      case 33:
        // Of the shared menu states, only 26 waits for the screen's span instead of 10.
        if (sfxId == 26) {
          queueWait(screen.getSpan());
          break;
        }
        queueWait(10);
        break;

      case 34:
        playLoop(2);
        queueWait(10);
        Scene.init(pitch, screen.tickRate);
        break;

      case 35:
        queueWait(screen.getSpan());
        playLoop(3 + screen.type);

        // Pitch 10 pushes command 10. Otherwise, once the screen's phase is positive: if there is
        // a current entry, phase 3 first moves selectedIndex forward, and then the next entry id
        // either starts a new screen or, at -1, pushes 10. Without an entry, phase 3 pushes 3, and
        // any other phase re-enters the same level with the stored lives value.
        if (pitch == 10) {
          pushCommand(10);
        } else if (screen.phase > 0) {
          if (GameState.hasCurrent()) {
            if (screen.phase == 3) {
              GameState.selectedIndex += 1;
            }
            int mode;

            if ((mode = GameState.currentEntryId()) != -1) {
              enterScreen(GameState.level, mode);
            } else {
              pushCommand(10);
            }
          } else if (screen.phase == 3) {
            pushCommand(screen.phase);
          } else {
            enterScreen(GameState.level, GameState.lives);
          }
        }

        if (screen.needsInit) {
          isEffectSfx = 1;
        }
        break;

      default:
        break;
    }

    queueWait(11);
    queueWait(9);
    queueWait(15);
    queueWait(17);

    return isEffectSfx;
  }

  public final void onExit(int id) {
    switch (id) {
      case 35:
        screen.initIfNeeded();
        break;
    }
  }

  /**
   * Slots and touch state are cleared on each call, so every case must add its own slots again.
   */
  public final void onUpdate(int param) {
    SlotPanel.clearSlots();
    TouchInput.reset();

    needsRedraw2 = true;

    switch (param) {
      case 0:
        // startTime anchors the splash timing in onTimer and paintSplash.
        startState = Gfx.createBlankImage(Gfx.getTargetWidth(), Gfx.getTargetHeight(), true);
        InputHandler.reset();
        startTime = getElapsed();
        pushPair(3);
        return;
      case 1:
      case 6:
        textPanel.reset();
        textPanel.setFontId(1);

        // State 1 shows string 32 and state 6 shows string 33, both marked up with the "{ac}"
        // prefix.
        int str = param == 1 ? 32 : 33;

        MarkupParser.parseMarkup(textPanel, "{ac}" + ResourceArchive.getString(str), menuLayout, null);

        // Laid out at 80% of the screen width, for example 192 on a 240-wide target. onRepeat
        // repeats the same width.
        textPanel.layout(Gfx.getTargetWidth() * 8 / 10, false);

        SlotPanel.setSlot(5, ResourceArchive.getString(48), 0);
        return;
      case 2:
        setMenuItems(param);
        return;
      case 4:
        Cutscene.load();
        playLoop(1);
        return;
      case 5:
        textPanel.reset();
        textPanel.setFontId(5);
        textPanel.appendAlign(32768);

        MarkupParser.parseMarkup(textPanel, ResourceArchive.getString(512), menuLayout, null);

        textPanel.layout(Gfx.getTargetWidth(), false);
        return;
      case 11:
        // Slots 10 and 11 appear in phase 7, or when a current entry exists that is not the last.
        // Slot 11's text depends on which of these holds. Finishing the last entry in phase 3 also
        // pauses GameState before the save.
        boolean showB = screen.phase == 7;

        if (showB || (GameState.hasCurrent()) && (!GameState.isLastEntry())) {
          SlotPanel.setSlot(10, ResourceArchive.getString(38), 0);

          if (showB) {
            SlotPanel.setSlot(11, ResourceArchive.getString(36), 0);
          } else {
            SlotPanel.setSlot(11, ResourceArchive.getString(37), 0);
          }
        }
        if ((GameState.hasCurrent()) && (GameState.isLastEntry()) && (screen.phase == 3)) {
          GameState.pause();
        }
        GameState.save();
        return;
      case 13:
      case 14:
        SlotPanel.setSlot(10, ResourceArchive.getString(40), 0);
        SlotPanel.setSlot(11, ResourceArchive.getString(39), 0);
        return;
      case 20:
        playLoop(2);

        screen = null;

        AudioPlayer.updateStage();
        return;
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 28:
      case 29:
      case 31:
      case 32:
      case 33:
        // Falls through, so the shared menu states get their items and also the icon slot 409 that
        // state 30 gets by itself.
        setMenuItems(param);
        // далее общий слот меню
      case 30:
        SlotPanel.setSlot(10, null, 409);
        break;
      case 34:
        Scene.build();
        return;
      case 35:
        screen.startPlay();
        return;
      default:
        break;
    }
  }

  /**
   * Limit B is 500 when leaving states 11, 12 and 30, and 0 when leaving any other state.
   */
  public final void onLeave(int id) {
    setLimitB(0);
    switch (id) {
      case 11:
      case 12:
      case 30:
        setLimitB(500);
        break;
      default:
        break;
    }
  }

  public final void onEnter(int id) {
    switch (id) {
      case 4:
        Cutscene.release();
        break;
      case 5:
        playLoop(0);
        break;
      case 20:
        HudRenderer3.clearPool();
        break;
      case 34:
        screen = null;
        break;
      case 35:
        screen.requestInit();
        break;
      default:
        break;
    }
  }

  /**
   * Params 2 and 8 silence both channels. Param 3 zeroes loopSoundId before reapplying it, because
   * playLoop ignores an unchanged sound id.
   */
  public final void onSelect(int source, int param) {
    if ((param == 2) || (param == 8)) {
      SoundManager.stop(sfxHandleA);
      SoundManager.stop(musicHandle);

      // Silencing from state 35 also pushes state 26.
      if (source == 35) {
        pushWait(26);
      }
    } else if (param == 3) {
      int soundId = loopSoundId;

      loopSoundId = 0;
      playLoop(soundId);
    }
  }

  public final void onRepeat(int param) {
    switch (param) {
      case 1:
      case 6:
        textPanel.layout(Gfx.getTargetWidth() * 8 / 10, false);
        break;
      case 35:
        screen.onResume();
        break;
    }
  }

  /**
   * Source 16 marks a key event: key 10 accepts, key 11 selects, and keys 5 and 10 navigate.
   * onScroll calls this with source 16 and a slot's id, so tapping a soft slot acts like pressing
   * that key.
   */
  public final void onDrag(int state, int source, int value, int key) {
    boolean isKey = source == 16;
    boolean selected = isKey && (key == 11);
    boolean acceptKey = isKey && (key == 10);
    boolean navigate = isKey && ((key == 5) || (key == 10));

    switch (state) {
      case 1:
      case 6:
        if (navigate) {
          Platform.markStarted();
        }
        break;
      case 2:
        break;
      case 4:
        Cutscene.onKeyPressA(source);
        break;
      case 5:
        if (navigate) {
          pushPair(20);
        }
        break;
      case 11:
        // Keys are ignored in state 11 until getElapsed() reaches 100. Accept pushes command 10
        // and select pushes one entry.
        if (isKey && (getElapsed() >= 100)) {
          if (acceptKey) {
            pushCommand(10);
          } else if (selected) {
            pushOne();
          }
        }
        break;
      case 13:
        // States 13 and 14 differ only in the command pushed on select, 12 or 11.
        if (isKey) {
          if (acceptKey) {
            pushOne();
          } else if (selected) {
            pushCommand(12);
          }
        }
        break;
      case 14:
        if (isKey) {
          if (acceptKey) {
            pushOne();
          } else if (selected) {
            pushCommand(11);
          }
        }
        break;
      case 20:
        AudioPlayer.pushPosition(source, key);
        break;
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 28:
      case 29:
      case 31:
      case 32:
      case 33:
        if (acceptKey) {
          pushOne();
        }
        break;
      case 30:
        if (acceptKey) {
          pushOne();
        }
        break;
      case 34:
        if (acceptKey) {
          setLimitB(750);
          pushCommand(1);
        }
        break;
      case 35:
        // In state 35 accept pushes state 26. Other key input reaches the screen only while
        // isFinished() is true.
        if (acceptKey)
          pushWait(26);
        else if (screen.isFinished())
          screen.onPointerPressed(source, key);
        break;
      default:
        break;
    }
  }

  // Обработчик событий указателя
  public final void onScroll(int state, int source, int action, int x, int y) {
    if (SlotPanel.handlePointerEvent(action, x, y)) {
      int slot;

      if ((slot = SlotPanel.getActivatedSlot()) >= 0) {
        SlotPanel.loadSlotSprite(bounds, slot);

        onDrag(state, 16, 0, SlotPanel.slotIdFor(slot));
      }

      return;
    }

    switch (state) {
      case 2:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 28:
      case 29:
      case 31:
      case 32:
      case 33:
        menu.encoder.handlePointer(action, x, y);

        // Menu input is acted on only when TouchInput.isNearStart() holds. A press inside the menu
        // reads the selected id and then clears it, so one tap yields one action.
        if (TouchInput.isNearStart()) {
          if (menu.encoder.isInsideAdjusted(x, y)) {
            int resultIdx = menu.encoder.getSelectedId();
            menu.encoder.clearSelection();

            if (resultIdx > 0) {
              // The language menus use item id 328 plus the language, so subtracting 328 gives the
              // language back. For example, item 331 applies language 3.
              if ((state == 2) || (state == 31)) {
                applyLanguage(resultIdx - 328);

                pushOne();
                return;
              }

              switch (resultIdx) {
                case 1:
                  pushWait(25);
                  break;
                case 47:
                  pushOne();
                  break;
                case 46:
                  clearTimersPrivate();
                  break;
                case 68:
                  clearTimersPrivate();
                  break;
                case 59:
                  showPrompt(resultIdx, ResourceArchive.getString(65));
                  pushWait(14);
                  break;
                case 48:
                  showPrompt(resultIdx, ResourceArchive.getString(71));
                  pushWait(13);
                  break;
                case 60:
                case 61:
                  // The sound toggle flips GameState.enabled, saves it and rebuilds the menu, so
                  // the item swaps between 60 and 61.
                  GameState.enabled = (!GameState.enabled);

                  int soundId = loopSoundId;

                  // When sound is turned off, both channels stop but loopSoundId is restored
                  // afterwards, so turning sound back on can restart the same loop.
                  if (!GameState.enabled) {
                    if (loopSoundId > 0) {
                      SoundManager.stop(sfxHandleA);

                      loopSoundId = 0;
                    }

                    SoundManager.stop(musicHandle);

                    loopSoundId = soundId;
                  } else {
                    // Zeroing first keeps playLoop from skipping the unchanged sound id.
                    loopSoundId = 0;

                    playLoop(soundId);
                  }

                  GameState.save();

                  setMenuItems(state);
                  break;
                case 43:
                  pushWait(33);
                  break;
                case 44:
                  pushWait(29);
                  break;
                case 45:
                  pushWait(24);
                  break;
                case 94:
                case 97:
                case 100:
                case 103:
                  // Shows string resultIdx as the title with strings resultIdx+1 and resultIdx+2
                  // as the lines. Item 94 shows 94, 95 and 96.
                  showTwoLines(resultIdx, resultIdx + 1, 2, 382);
                  pushWait(30);
                  break;
                case 73:
                  // Picks odd string 109 + 2·type + 1: type 0 gives 110 and type 2 gives 114.
                  setMode(109 + (screen.type << 1) + 1);
                  pushWait(30);
                  break;
                case 74:
                  // Uses the same title block as items 94, 97, 100 and 103, chosen by screen type.
                  // Type 1 gives 97.
                  int foot = 94 + screen.type * 3;

                  showTwoLines(foot, foot + 1, 2, 382);
                  pushWait(30);
                  break;
                case 75:
                  pushOne();
                  pushCommand(10);
                  break;
                case 107:
                case 109:
                case 111:
                case 113:
                case 115:
                  // Each of these odd items shows the next string, so 107 shows 108.
                  setMode(resultIdx + 1);
                  pushWait(30);
                  break;
                case 117:
                  // Fills string 118 with the MIDlet-Name, MIDlet-Version and MIDlet-Vendor app
                  // properties.
                  showDialog(StringFormatter.formatArray(resultIdx + 1, new String[] { (String) Platform.getAppProperty("MIDlet-Name"), (String) Platform.getAppProperty("MIDlet-Version"), (String) Platform.getAppProperty("MIDlet-Vendor") }), 382, 0);
                  pushWait(30);
                  break;
                case 58:
                  pushWait(31);
                  break;
                case 53:
                case 54:
                case 55:
                case 56:
                  // Items 53 to 56 set levels 0 to 3, and createScreen picks the screen class from
                  // that level. Item 55 gives level 2, a GameScreen3.
                  GameState.clearCurrent();
                  createScreen(GameState.level = resultIdx - 53);
                  pushWait(34);
                  break;
                case 49:
                case 50:
                  pushWait(32);
                  break;
                default:
                  break;
              }
            }

            return;
          }

          // A near-start touch outside the menu leaves every shared menu state by pushing one
          // entry, except state 2, where a language must be chosen from the menu.
          if (state != 2) {
            pushOne();
            return;
          }
        }
        break;
      case 4:
        Cutscene.onKeyPressB(action);
        break;
      case 5:
        if (action == 32) {
          pushPair(20);
        }
        break;
      case 11:
        // A tap on state 11 advances it only after getElapsed() reaches 100, on action 33, and
        // with at most one slot shown.
        if ((getElapsed() >= 100) && (action == 33) && SlotPanel.countSlots() <= 1) {
          pushOne();
        }
        break;
      case 12:
      case 13:
      case 14:
      case 30:
        messageBox.handlePointer(action, x, y);

        if (TouchInput.isNearStart()) {
          pushOne();
        }
        break;
      case 20:
        AudioPlayer.handleTouch(action, x, y);
        break;
      case 34:
        Scene.pick(action, x, y);
        break;
      case 35:
        if (screen.isFinished()) {
          screen.onKey(action, x, y);
        }
        break;
      default:
        break;
    }
  }

  // Такт обновления текущего состояния
  public final void onTimer(int param) {
    boolean landscape = Gfx.getTargetWidth() > Gfx.getTargetHeight();

    // Outside state 6, a tick on a target that is not wider than tall pushes state 6 and skips the
    // update, so frameTicks and the effects stay frozen.
    if ((param != 6) && (!landscape)) {
      pushWait(6);
      return;
    }

    frameTicks += 20;

    switch (param) {
      case 2:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 28:
      case 29:
      case 31:
      case 32:
      case 33:
        menu.encoder.updateScroll();
        break;
      case 3:
        // The splash moves on once two steps of 2000 have passed since startTime, which is also
        // when paintSplash stops drawing it.
        if ((int)((getElapsed() - startTime) / 2000L) >= 2) {
          pushPair(5);
          pushWait(4);
        }
        break;
      case 4:
        Cutscene.advance();
        break;
      case 5:
        if (getElapsed() > 4000) {
          pushPair(20);
        }
        break;
      case 12:
      case 13:
      case 14:
      case 30:
        messageBox.updateScroll();
        break;
      case 20:
        AudioPlayer.resetWorldView();
        break;
      case 34:
        Scene.advance();
        break;
      case 35:
        screen.tick();
        break;
      default:
        break;
    }

    // Runs after every state's update, and prunes pool 4 of finished effects each tick.
    TouchInput.addBonus();

    EntityPool.removeFinished(4);
  }

  /**
   * Paints the whole state stack from the top, with effects and slots on top.
   */
  public final void onToggle(boolean flag) {
    paintState(0, flag, true);
  }

  // Отрисовка состояния; вложенные состояния рисуются под текущим
  private void paintState(int kind, boolean enabled, boolean forTick) {
    int state;

    switch (state = ScriptRunner.peekValue(kind)) {
      case 0:
        return;
      case 1:
      case 6:
        Gfx.setColor(16777215);
        RectStack.resetClipFull();

        int x = (Gfx.getTargetWidth() - textPanel.getWidth()) / 2;
        int y = (Gfx.getTargetHeight() - 50 - textPanel.getHeight()) / 2;

        textPanel.drawAt(x, y);
        break;
      case 2:
        Gfx.setColor(0);
        RectStack.resetClipFull();

        menu.setQuality(getElapsed() / 500.0F);
        break;
      case 3:
        Gfx.setColor(0);
        RectStack.resetClipFull();

        paintSplash();
        break;
      case 4:
        Cutscene.render();
        break;
      case 5:
        Gfx.setColor(0);
        RectStack.resetClipFull();

        RectStack.drawSprite(321, null, 0, 0, 4096, 4096);

        // The same three indexes that isWideLanguage tests. These languages also get string 511
        // near the top.
        int languageIndex = GameState.mode + 9;
        if ((languageIndex == 14) || (languageIndex == 19) || (languageIndex == 18)) {
          RectStack.drawString(8, ResourceArchive.getString(511), null, 0, Gfx.getTargetHeight() >> 4, 4096, 0);
        }

        textPanel.drawAt(0, Gfx.getTargetHeight() - textPanel.getHeight() - Gfx.getTargetHeight() / 20);
        break;
      case 11:
        paintState(kind + 1, enabled, false);
        DialogBox.drawScaled(getElapsed() / 500.0F);
        break;
      case 12:
      case 13:
      case 14:
      case 30:
        paintState(kind + 1, enabled, false);

        messageBox.drawScaled(getElapsed() / 500.0F);

        // After 500, state 12 draws the item for GameState.lives at a fixed offset from the box's
        // inner left edge.
        if ((state == 12) && (getElapsed() >= 500)) {
          int borderX = messageBox.getX() - messageBox.margins[0] + messageBox.padding[0];
          int borderY = messageBox.getY();

          Scene.drawItem(GameState.lives, borderX + 42, borderY + 41, false);
        }
        break;
      case 20:
        AudioPlayer.setPaused(!forTick);
        break;
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 28:
      case 29:
      case 31:
      case 32:
      case 33:
        paintState(kind + 1, enabled, false);
        if (forTick) {
          menu.setQuality(getElapsed() / 500.0F);
        }
        break;
      case 34:
        Scene.render();
        break;
      case 35:
        screen.onDeactivate(forTick);
        break;
      default:
        break;
    }

    if (forTick) {
      Entity head = EntityPool.getHead(4);

      // Pool 4 is a circular list with a sentinel head, so the loop stops when it comes back to
      // head.
      for (Entity entity = head.next; entity != head; entity = entity.next) {
        int elapsed = frameTicks - entity.startTime;

        if (entity.type == 39) {
          int wx = (int) entity.position[0];
          int wy = (int) entity.position[1];

          // Drift grows with age: at elapsed 200 the offsets are 80 and 420. The fade term is the
          // age past 100 clamped against 300, and it adds up to +15 and -7. Age 400, which is the
          // effect's duration, is exactly when that term reaches 300.
          int driftX = 70 + elapsed * 5 / 100;
          int driftY = 416 + (elapsed << 1) / 100;

          int fade = MathUtil2.clamp(elapsed - 100, 300);

          HudRenderer3.drawSpinner(wx, wy, driftX + fade * 15 / 300, driftY + fade * -7 / 300);
        }
      }

      Gfx.setAlpha(255);

      HudRenderer3.handleTouch();
      SlotPanel.paintSlots();
    }
  }

  // Переход с затемнением
  public final void onFlag(int sfxId, boolean enabled, int id, int offset) {
    switch (sfxId) {
      case 11:
        if (!enabled) {
          paintState(1, true, false);

          DialogBox.drawScaled((float) (offset - id) / offset);
          return;
        }
        break;
      case 12:
      case 30:
        if (!enabled) {
          paintState(1, true, false);

          messageBox.drawScaled((float) (offset - id) / offset);
          return;
        }
        break;
      default:
        break;
    }

    paintState(0, true, true);

    if (enabled) {
      id = offset - id;
    }

    Gfx.setColor(0);
    Gfx.setAlpha(MathUtil2.clamp(id * 255 / offset, 255));

    RectStack.resetClipFull();
  }

  // Отрисовка графики
  public final void onRegion(int type, int index, int x, int y) {
    switch (type) {
      case 2:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 28:
      case 29:
      case 31:
      case 32:
      case 33:
        if ((index >= 4096) && (index < 4146)) {
          menu.encoder.drawCells(index, x, y);
        }
        break;
      case 20:
        if ((index >= 4096) && (index < 4146)) {
          GameFlow.forwardInput(index, x, y);
          break;
        }

        // Counts the stage number up. From 1600 on, one more level is added every 400, up to
        // GameFlow.gained. Within each 400 window the text rises by up to fontHeight/8 at the
        // midpoint. With fontHeight 16 and sinceStart 500, two levels are added and the phase 100
        // lifts the text by 16·100/400/4 = 1.
        if (index == 4352) {
          int fontHeight = Gfx.getFontHeight(12);
          int textY = y + (92 - fontHeight >> 1);

          int campaignClearedLevels = 0;
          int sinceStart;

          if ((sinceStart = GameFlow.elapsed - 1600) >= 0) {
            if ((campaignClearedLevels = sinceStart / 400 + 1) > GameFlow.gained) {
              campaignClearedLevels = GameFlow.gained;
            } else {
              int scoreForNextMedal;

              if ((scoreForNextMedal = sinceStart % 400) > 200) {
                scoreForNextMedal = 400 - scoreForNextMedal;
              }

              textY -= fontHeight * scoreForNextMedal / 400 / 4;
            }
          }

          String elapsedText = Integer.toString(GameState.stage + campaignClearedLevels);
          int textWidth = Gfx.getStringWidth(12, elapsedText);

          // Subtraction binds before the shift, so the whole width is halved. This centres a block
          // of 121, a 10 gap and the text, and the text then starts 131 past the image.
          x = Gfx.getTargetWidth() - 121 - textWidth - 10 >> 1;

          Gfx.drawImage(495, x, y);
          x += 131;

          Gfx.drawString(12, elapsedText, x, textY);
          break;
        }

        if (index == 4608) {
          int gained = GameFlow.gained;

          // Centres gained icons 36 wide with gaps of 4, stepping by 40. With gained 3 on a
          // 240-wide target, x is (240 - 108 - 8) / 2 = 62.
          x = Gfx.getTargetWidth() - gained * 36 - (gained - 1 << 2) >> 1;

          // The number drawn shrinks as MathUtil2.cellIndex400 of the time past 1600 grows,
          // clamped through MathUtil2.clamp against gained.
          int count = MathUtil2.clamp(gained - MathUtil2.cellIndex400(GameFlow.elapsed - 1600) - 1, gained);

          for (int k = 0; k < count; k++) {
            Gfx.drawImage(494, x, y);
            x += 40;
          }
        }
        break;
      default:
        break;
    }

    switch (index) {
      case 1:
        Gfx.drawImage(400, x, y);
        break;
      case 2:
        Gfx.drawImage(400, x, y);

        y -= 5;
        x += 31;
        y += 3;

        Gfx.drawImage(401, x, y);
        break;
      case 3:
        Gfx.drawImage(403, x, y);
        break;
      case 4:
        HudRenderer3.drawTickA(x, y);
        break;
      case 5:
        HudRenderer3.drawTickB(x, y);
        break;
      case 6:
        // Swaps between two images each time frameTicks crosses a multiple of 512, which is about
        // every 26 ticks at 20 per tick.
        Gfx.drawImage((frameTicks >> 9) % 2 == 0 ? 493 : 494, x, y);
        break;
      default:
        break;
    }
  }

  // Отрисовка прогрессбаров
  public final void onMeasure(int id, int offset, int range) {
    Gfx.setColor(0);

    RectStack.resetClipFull();

    if (id == 0) {
      return;
    }

    if ((id != 2) && (id != 1) && (id != 6)) {
      if (id == 3) {
        if (paintSplash()) {
          return;
        }
      }

      bounds[2] = 336;
      bounds[3] = 6;

      RectUtil.scaleRectAt(bounds, Gfx.getTargetWidth(), Gfx.getTargetHeight(), 4096, 4096);

      // The filled width is proportional. For example, offset 50 of range 100 puts the split
      // halfway across the scaled bar, with row 370 drawn left of it and row 367 right of it.
      int xProgress = bounds[0] + offset * bounds[2] / range;

      Gfx.setClip(0, 0, xProgress, Gfx.getTargetHeight());
      HudRenderer3.layoutRow(bounds, 370);

      Gfx.setClip(xProgress, 0, Gfx.getTargetWidth() - xProgress, Gfx.getTargetHeight());
      HudRenderer3.layoutRow(bounds, 367);

      RectStack.resetClip();

      // The marker sprite appears only while loading is strictly between empty and full.
      if ((offset > 0) && (offset < range)) {
        RectStack.drawSprite(373, null, xProgress, 0, 0, 4096);
      }

      if (ResourceArchive.isAvailable(4, 6)) {
        RectStack.drawString(6, ResourceArchive.getString(503), null, 0, -20, 4096, 4096);
      }
    }
  }

  // Заставка показывается первые две смены по 2 секунды
  private static boolean paintSplash() {
    long now = getElapsed();
    int step;

    if ((step = (int)((now - startTime) / 2000L)) < 2) {
      RectStack.drawSprite(step == 0 ? 513 : 320, null, 0, 0, 4096, 4096);

      return true;
    }

    return false;
  }

  public static final void addEffect(int kind, int x, int y, int param) {
    // Only kind 33 creates an effect, and a param of -1 suppresses it. Entities go to pool 4,
    // which paintState draws and onTimer prunes.
    if (kind == 33 && param != -1) {
      Entity entity;
      (entity = EntityPool.acquire(39, 4)).type = 39;
      entity.startTime = frameTicks;

      // Matches the age at which paintState's fade term reaches its clamp of 300.
      entity.duration = 400;
      entity.position[0] = x;
      entity.position[1] = y;
    }
  }

  private static void playLoop(int soundId) {
    // Nothing happens without a handle or when the sound id is unchanged, so callers that need a
    // restart zero loopSoundId first.
    if ((sfxHandleA == -1) || (soundId == loopSoundId)) {
      return;
    }

    loopSoundId = soundId;

    // With sound disabled, the sound id is recorded but nothing plays. A sound id of 0 only stops the
    // loop.
    if (GameState.enabled) {
      SoundManager.stop(sfxHandleA);

      if (soundId > 0) {
        SoundManager.load(sfxHandleA, soundId);
        SoundManager.setLooping(sfxHandleA, true);
        SoundManager.play(sfxHandleA);
      }
    }
  }

  /**
   * Plays one shot on the second handle without recording it, so onSelect's param 3 and the sound
   * toggle never replay it. It does nothing while sound is disabled.
   */
  public static void playOnce(int id) {
    if ((musicHandle == -1) || (!GameState.enabled)) {
      return;
    }

    SoundManager.stop(musicHandle);
    SoundManager.load(musicHandle, id);
    SoundManager.setLooping(musicHandle, false);
    SoundManager.play(musicHandle);
  }

  /**
   * Shows string id in the message box with frame 382 and no icon.
   */
  public static void setMode(int id) {
    showDialog(ResourceArchive.getString(id), 382, 0);
  }

  /**
   * Builds markup with the title in font 1 and then exactly two lines in font 0, strings firstLine
   * and firstLine+1, each preceded by "{n12}".
   */
  private static void showTwoLines(int title, int firstLine, int count, int frame) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("{f1}");
    buffer.append(ResourceArchive.getString(title));

    for (int k = 0; k < 2; k++) {
      buffer.append("{n12}");
      buffer.append("{f0}");
      buffer.append(ResourceArchive.getString(firstLine + k));
    }

    showDialog(buffer.toString(), 382, 0);
  }

  /**
   * Opens messageBox with string title as the heading and text as the body, then lays it out.
   */
  private static void showPrompt(int title, String text) {
    Widget.openMessage(messageBox, ResourceArchive.getString(title), text, 0.7F, 32768, 32768, !notSpecialLanguage);
    messageBox.layout();
  }

  // Окно сообщения; при наличии иконки текст сдвигается вправо
  public static void showDialog(String text, int frame, int icon) {
    int width = Gfx.getTargetWidth();

    if (icon > 0) {
      width -= Gfx.getImageWidth(icon) + 16;
    }

    Widget.openDialog(messageBox, null, text, 0, 0.7F * width / Gfx.getTargetWidth(), 32768, 32768, !notSpecialLanguage);
    HudRenderer3.applyMargins(messageBox, frame);

    if (icon > 0) {
      messageBox.margins[0] += Gfx.getImageWidth(icon) + 16;

      int extra = MathUtil2.max(0, Gfx.getImageHeight(icon) - messageBox.getHeight());
      messageBox.margins[3] += extra;
    }

    messageBox.setLayoutMode(Widget.MODE_FIXED);
    messageBox.layout();
  }

  private static void applyLanguage(int language) {
    // Re-applying the current language skips all variant selection. Font variants 15 and 16 change
    // only on the first call or when the wide group changes.
    if (currentLanguage != language) {
      GameState.mode = language;

      boolean special = language + 9 == 14;
      notSpecialLanguage = !special;

      ResourceArchive.selectVariant(11, language);
      ResourceArchive.selectVariant(13, language);
      ResourceArchive.selectVariant(12, language);
      ResourceArchive.selectVariant(14, language);

      ResourcePools.releaseStale(11);
      ResourcePools.releaseStale(13);
      ResourcePools.releaseStale(12);

      ResourceArchive.selectVariant(17, special ? 1 : 0);
      ResourcePools.releaseStale(17);

      boolean wide = isWideLanguage(language);

      // Шрифты перезагружаются только при смене их набора
      if (currentLanguage < 0 || isWideLanguage(currentLanguage) != wide) {
        ResourceArchive.selectVariant(15, wide ? 1 : 0);
        ResourceArchive.selectVariant(16, wide ? 1 : 0);

        ResourcePools.releaseStale(15);
        ResourcePools.releaseStale(16);
      }
    }

    currentLanguage = language;
    GameState.mode = language;
  }

  /**
   * True for languages 5, 9 and 10, whose indexes plus 9 are 14, 18 and 19. Language 9 gives 18,
   * so it is wide.
   */
  private static boolean isWideLanguage(int language) {
    int index = language + 9;

    return index == 14 || index == 19 || index == 18;
  }

  /**
   * Levels outside 0 to 3 leave screen as it was.
   */
  private static void createScreen(int level) {
    switch (level) {
      case 0:
        screen = new StageScreen();
        return;
      case 1:
        screen = new GameScreen();
        return;
      case 2:
        screen = new GameScreen3();
        return;
      case 3:
        screen = new GardenScreen();
        break;
      default:
        break;
    }
  }

  public static void handleEvent(QuestProgress event) {
    GameState.submit(event);
  }

  /**
   * Returns false without touching the screen when GameState has no current entry id.
   */
  public static boolean handlePending() {
    QuestProgress event = GameState.currentSet();
    int mode;
    if ((mode = GameState.currentEntryId()) != -1) {
      // The level comes from the bits of event.packedId above the low 8.
      enterScreen(event.packedId >> 8, mode);

      return true;
    }

    return false;
  }

  /**
   * Records the level and mode in GameState before building the screen. State 35 is pushed only
   * when it is not already on top, so entering from inside state 35 swaps the screen in place. The
   * save follows.
   */
  public static void enterScreen(int level, int mode) {
    GameState.level = level;
    GameState.lives = mode;

    createScreen(level);
    screen.setLevel(mode);
    screen.requestInit();

    if (topValue() != 35) {
      pushWait(35);

      setLimitB(750);
    }

    GameState.save();
  }

  /**
   * Sends string 8 to Platform.platformRequest.
   */
  private static void clearTimersPrivate() {
    Platform.platformRequest(ResourceArchive.getString(8));
  }

  // Наполнение меню по состоянию
  private void setMenuItems(int id) {
    switch (id) {
      case 23:
        menu.configure(-1, -1, new int[] { 53, 54, 55, 56, -1, -1 }, 2);

        return;
      case 2:
      case 31:
        int[] subItems = new int[languageIds.length];
        int n = languageIds.length;

        while (--n >= 0) {
          subItems[n] = (328 + languageIds[n]);
        }

        menu.configure(-1, -1, subItems, 1, true, false);

        if (id == 2) {
          HudRenderer3.styleA(menu.encoder);
        }

        break;
      case 24:
        menu.configure(57, -1, new int[] { languageIds.length > 1 ? 58 : -1, 59, GameState.enabled ? 60 : 61 }, 1);

        return;
      case 22:
        int[] ids22 = { 43, -2, 44, 45, 117, 46, 47, 48 };

        menu.configure(42, -1, ids22, 2);

        return;
      case 25:
        menu.configure(-1, -1, new int[] { 3, 4, 6, 5, 7 }, 1);

        return;
      case 26:
        int[] ids26 = { GameState.enabled ? 60 : 61, -2, 73, 74, 47, 75 };

        menu.configure(72, -1, ids26, 2);

        return;
      case 33:
        menu.configure(51, 52, new int[] { 53, 54, 55, 56 }, 2);

        break;
      case 28:
        menu.configure(66, 67, new int[] { 68 }, 1, false, true);

        return;
      case 29:
        menu.configure(106, -1, new int[] { 107, 109, 111, 113, 115, 50 }, 2);

        return;
      case 32:
        menu.configure(70, -1, new int[] { 94, 100, 97, 103 }, 1);

        return;
      default:
        break;
    }
  }

  public final boolean onText(int id, String broadcastString)
  {
    // Text id 1 pushes the pair for state 1 and consumes the event. Every other id goes to
    // ScriptRunner.
    if (id == 1)
    {
      pushPair(1);

      return true;
    }

    return super.onText(id, broadcastString);
  }
}

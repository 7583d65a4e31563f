// 游戏流程控制器：管理游戏的阶段切换与各阶段的界面内容。
// 按阶段播放渐显/渐隐过渡效果，处理触屏和按键输入，驱动 HUD 绘制和视觉特效。
public final class GameFlow implements EntitySet {

    // --- 阶段状态 ---
    // 当前游戏阶段（0 表示关闭）
    public static int state;
    /**
     * Index of the current step inside a multi-step state; getStepCount gives how many steps a
     * state has, and advance moves through them before it changes state.
     */
    private static int step;
    /**
     * Set by changeState and by advance's step branch before enterState runs, so the fade-out
     * rules and render see the state being left.
     */
    private static int previousState;
    /**
     * Copied from step at the start of enterState; render passes it to drawState when it draws the
     * outgoing view.
     */
    private static int previousStep;
    // 当前阶段已经过毫秒数，用于渐显/渐隐动画
    public static int elapsed;
    // 单个阶段专属计时器，用于控制自动推进等逻辑
    private static long stateTimer;
    // 各阶段渐显动画的持续毫秒数（fadeInTime）和进入动画前的偏移等待时间（timeOffset），
    // 以及渐隐动画的持续毫秒数（fadeOutTime），值为 0 代表跳过该阶段的渐显/渐隐效果。
    // 渐隐阶段使用 previousState/previousStep 记录即将离开的旧阶段状态。
    private static int fadeInTime;
    /**
     * When positive, render and getProgress shift the fade-in this many milliseconds later, so
     * incoming content waits while the old view fades.
     */
    private static int timeOffset;
    /**
     * Compared against elapsed in render: the old view is drawn only while elapsed is below this
     * value, so 0 removes it at once.
     */
    private static int fadeOutTime;
    // 当前界面 Widget，绘制主要内容（标题、菜单、说明文字等）
    private static Widget currentView = new Widget(0.8F);
    // 上一个界面 Widget，渐隐过渡时继续绘制，用于旧界面淡出动画
    private static Widget previousView = new Widget(0.8F);
    // 叠加层 Widget，地图阶段单独绘制的浮层信息
    private static Widget overlayView = new Widget();
    // 地图坐标转换结果缓冲区（x, y），由 Navigator.toScreenCoords 填充
    private static int[] anchor = new int[4];

    // --- 关卡选择 / 浏览状态 ---
    // 当前展示的图片 ID
    private static int iconId;
    // 关卡名称标签（大字标题）
    private static String label;
    // 队列播放结束后回到的实体 ID
    static int fallbackIndex;
    // 结算阶段显示的里程碑文字 ID（0 表示无）
    private static int bonusId;
    // 离开阶段 38 时是否延迟渐显
    private static boolean hasBonus;
    // sumCompleted 相对 stage 的增量
    public static int gained;

    // 切换到新阶段，从步骤 0 开始
    public static void changeState(int newState) {
        // previousState must be captured before state is overwritten, because enterState picks
        // fade timings from the state being left.
        previousState = state;
        state = newState;
        enterState(0);
    }

    // 进入指定步骤，执行渐变切换逻辑：
    // 1. 把当前 Widget 切换成旧的，播放渐隐动画
    // 2. 根据旧阶段类型设置新的渐显偏移(timeOffset)和渐隐时间(fadeOutTime)
    // 3. 旧阶段在 {5, 11, 20, 21, 35, 40, 51} 之一时跳过渐隐
    // 4. 为新阶段填充 currentView 的文本、样式和对话框内容
    // 5. 最后布局并刷新 HUD
    private static void enterState(int newStep) {
        // Every call resets the clock and both timers, so each step starts its own fade from zero.
        previousStep = step;
        step = newStep;
        elapsed = 0;
        stateTimer = 0L;
        // The two widgets swap roles: the view just shown becomes previousView so render can keep
        // fading it out, and the older widget is reused as the new current view.
        Widget swap = previousView;
        previousView = currentView;
        currentView = swap;
        // Defaults of 500 ms for fade-in and fade-out; the switch on the previous state below only
        // overrides them.
        fadeInTime = 500;
        timeOffset = 0;
        fadeOutTime = 500;
        // Entering from state 0 (closed) keeps the defaults, because there is no old view to fade.
        if (previousState > 0) {
            int prevState = previousState;
            int prevStep = previousStep;
            // Only case 50 uses this count, to tell whether the last step was the one left.
            int prevStepCount = getStepCount(prevState);
            switch (prevState) {
                case 5:
                case 11:
                case 21:
                case 35:
                case 40:
                case 51:
                    fadeOutTime = 0;
                    break;
                case 10:
                    // Leaving 10 delays the new content by 500 ms, matching the default 500 ms
                    // fade-out, so the two views fade one after the other rather than together.
                    timeOffset = 500;
                    break;
                case 20:
                    fadeOutTime = 0;
                    break;
                case 31:
                    // label is null when the step-skip loop of state 31 ran, so nothing was shown
                    // and the fade-out is dropped; otherwise the new content waits 500 ms.
                    if (label != null) {
                        timeOffset = 500;
                    } else {
                        fadeOutTime = 0;
                    }
                    break;
                case 30:
                    // Leaving 30 fades out and delays the next view only when AudioPlayer reports
                    // the level complete; otherwise the old view is cut at once.
                    if (!AudioPlayer.isLevelComplete()) {
                        fadeOutTime = 0;
                    } else {
                        timeOffset = 500;
                    }
                    break;
                case 38:
                    // hasBonus is set by advance just before entering 38, so it decides here
                    // whether leaving 38 delays the next view.
                    if (hasBonus) {
                        timeOffset = 500;
                    }
                    break;
                case 50:
                    // Between steps of state 50 the old and new text cross-fade with no delay;
                    // only leaving the last step makes the next state wait 500 ms.
                    if (prevStep >= prevStepCount - 1) {
                        timeOffset = 500;
                        break;
                    }
                    break;
            }
        }
        int currentState = state;
        int currentStep = step;
        Widget view = currentView;
        // The reused widget still holds old content, so it is cleared before this state builds its
        // own.
        view.reset();
        switch (currentState) {
            case 10:
                // The final argument, repeated in every dialog below, follows the inverse of
                // GameController.notSpecialLanguage.
                Widget.openDialog(view, null, ResourceArchive.getString(77), 0, 0.8F, 32768, 32768, !GameController.notSpecialLanguage);
                view.scene.appendFont(5);
                view.scene.appendAlign(32768);
                view.scene.newLine();
                break;
            case 11:
                view.reset();
                view.scene.appendFont(4);
                view.scene.appendChar(76);
                view.scene.appendFont(5);
                view.scene.newLine();
                view.scene.appendNewline(12);
                view.scene.appendChar(78);
                view.setScale(1.0F, 1.0F, 0, 0, 15, 10);
                HudRenderer3.configureWidget(view, 30, 15, 30, 6);
                break;
            case 21:
            case 20:
                // States 20 and 21 build no view and advance at once; for 20 this recurses through
                // steps 0, 1 and 2 and then into 21 and 30, and each nested enterState returns
                // before this frame's closing layout, clearPending and updateHud run.
                advance(true);
                break;
            case 30:
                // State 30 fades in over 850 ms; drawState splits that alpha into an icon phase
                // and a card phase.
                fadeInTime = 850;
                // When selectedId is 0 and musicOn is set, the flag is cleared and the map card is
                // skipped; advance(true) from 30 goes to 31.
                if (GameState.selectedId == 0 && GameState.musicOn) {
                    GameState.musicOn = false;
                    advance(true);
                } else {
                    QuestProgress quest = GameState.currentSet();
                    // Showing this card raises stars to at least 2, never lowering a higher value.
                    if (quest.stars < 2) {
                        quest.updateStars(2);
                    }
                    InputHandler.trackUnit(quest.location);
                    Widget.openDialog(view, null, quest.location.getStats(), 35, 0.8F, 65536, 65536, !GameController.notSpecialLanguage);
                    overlayView.reset();
                    overlayView.scene.setLeading(-3);
                    overlayView.scene.setScale(32768);
                    String name = ResourceArchive.getString(quest.location.frame);
                    String subtitle = quest.location.getLabel();
                    String text;
                    // With a subtitle, template 185 is filled with {t0} for the name and {t1} for
                    // the subtitle; without one, template 186 is formatted with the name only.
                    if (subtitle != null) {
                        StringBuffer buffer = new StringBuffer(ResourceArchive.getString(185));
                        TextUtil.replaceAll(buffer, "{t0}", name);
                        TextUtil.replaceAll(buffer, "{t1}", subtitle);
                        text = buffer.toString();
                    } else {
                        text = StringFormatter.format(186, name);
                    }
                    MarkupParser.parseMarkup(overlayView.scene, text, GameController.menuLayout, null);
                    overlayView.scene.newLine();
                    int completed = quest.countCompleted();
                    // One image per level: completed slots use 494, the next slot gets a callback
                    // and later slots use 493; for 4 levels with 2 done the row is 494, 494,
                    // callback, 493.
                    for (int slotIndex = 0; slotIndex < quest.getLevelCount(); slotIndex++) {
                        if (slotIndex < completed) {
                            overlayView.scene.appendImage(494);
                        } else if (slotIndex == completed) {
                            overlayView.scene.appendCallback(6, 36, 34);
                        } else {
                            overlayView.scene.appendImage(493);
                        }
                    }
                    overlayView.scene.newLine();
                    overlayView.scene.appendNewline(12);
                    StringBuffer buffer;
                    (buffer = new StringBuffer()).append(ResourceArchive.getString(187));
                    // The high bits of packedId (packedId >> 8) select string 90 plus that index;
                    // the score is inserted with thousands separators.
                    TextUtil.replaceAll(buffer, "{t0}", ResourceArchive.getString(90 + (quest.packedId >> 8)));
                    TextUtil.replaceAll(buffer, "{t1}", HudRenderer3.formatThousands(quest.totalScore()));
                    // iconIds[5] must be set before the parse below, because the icon table is
                    // handed to the markup parser.
                    GameController.iconIds[5] = 485 + quest.getDisplayQuest();
                    MarkupParser.parseMarkup(overlayView.scene, buffer.toString(), GameController.menuLayout, GameController.iconIds);
                    overlayView.setScale(1.0F, 1.0F, 0, 0, 15, 10);
                    HudRenderer3.configureWidget(overlayView, 30, 15, 30, 6);
                    view.selected = !GameController.notSpecialLanguage;
                }
                break;
            case 31: {
                QuestProgress quest = GameState.currentSet();
                int index = quest.packedId >> 8;
                // When testAndSetFlag(index) returns true on step 0, the loop calls advance(true)
                // once per step, clearing label before each call so that, when 31 is finally left,
                // enterState sees label null and drops the fade-out.
                if (currentStep == 0 && GameState.testAndSetFlag(index)) {
                    int steps = getStepCount(currentState);
                    for (int loop = 0; loop < steps; loop++) {
                        label = null;
                        advance(true);
                    }
                } else {
                    // 每个关卡对应 2 段文字：index*3 为标签，+1+step 为具体内容，图标编号按关卡和段号递增
                    int textBase = 94 + index * 3;
                    iconId = 498 + (index << 1) + currentStep;
                    label = ResourceArchive.getString(textBase);
                    int offset = 0;
                    if (iconId > 0) {
                        // The icon width plus 12 px is taken from the dialog's width fraction and
                        // added to margin 1, leaving room for the icon that drawState puts beside
                        // the text.
                        offset = Gfx.getImageWidth(iconId) + 12;
                    }
                    Widget.openDialog(view, label, ResourceArchive.getString(textBase + 1 + currentStep), 0, 0.8F - (float) offset / Gfx.getTargetWidth(), 32768, 32768, !GameController.notSpecialLanguage);
                    view.margins[1] += offset;
                    if (iconId > 0) {
                        // Bottom padding makes the view at least icon height + 42 tall; an icon
                        // 100 px high in a 120 px view adds 22.
                        int bottomPad = MathUtil2.max(0, Gfx.getImageHeight(iconId) + 42 - view.getHeight());
                        view.margins[3] += bottomPad;
                    }
                    // Fixed layout mode is set before the layout call so the added margins are
                    // kept.
                    view.setLayoutMode(Widget.MODE_FIXED);
                    view.layout();
                }
                break;
            }
            case 38: {
                QuestProgress quest;
                // The detail dialog is opened only for a current set with non-empty detail text;
                // otherwise 38 moves straight on.
                if ((quest = GameState.currentSet()) != null && quest.location.getDetail().length() > 0) {
                    Widget.openDialog(view, null, quest.location.getDetail(), 0, 0.8F, 65536, 65536, !GameController.notSpecialLanguage);
                } else {
                    advance(true);
                }
                break;
            }
            case 40:
                // gained 为 0 时直接跳过本阶段
                if ((gained = GameState.sumCompleted() - GameState.stage) == 0) {
                    advance(true);
                } else {
                    String s = ResourceArchive.getString(81);
                    view.reset();
                    view.scene.setScale(32768);
                    view.scene.appendAlign(32768);
                    view.scene.appendCallback(4352, 1, 122);
                    view.scene.newLine();
                    view.scene.appendCallback(4608, 1, 40);
                    view.scene.newLine();
                    view.scene.appendFont(8);
                    view.scene.appendText(s);
                    // Negative third margin and the scale call place the number card; the
                    // callbacks above draw before the text in font 8.
                    view.setMargins(30, 30, -140, 30, 382);
                    view.setScale(0.9F, 1.0F, 32768, 32768, 15, 10);
                }
                break;
            case 50: {
                // bonusId is cleared on every step of 50 and recomputed, and getStepCount(50)
                // reads it, so the step count follows the milestone chosen here.
                bonusId = 0;
                int completed = GameState.countCompleted(3);
                int total = GameState.sumCompleted();
                // 完成数超过记录时，按累计数与旧值的跨越情况选择里程碑文字
                if (completed > GameState.tileCount) {
                    if (completed == 1) {
                        bonusId = 83;
                    } else if (total >= 2 && GameState.stage < 2) {
                        bonusId = 85;
                    } else if (total >= 20 && GameState.stage < 20) {
                        bonusId = 86;
                    } else if (total >= 40 && GameState.stage < 40) {
                        bonusId = 87;
                    } else if (total >= 60 && GameState.stage < 60) {
                        bonusId = 88;
                    }
                }
                // 有里程碑文字时显示对话框，否则直接跳过
                if (bonusId > 0) {
                    // Text id is bonusId + step, and alignment alternates with the step: step 0
                    // gives 0, step 1 gives 65536.
                    Widget.openDialog(view, null, ResourceArchive.getString(bonusId + currentStep), 0, 0.8F, currentStep % 2 << 16, 65536, !GameController.notSpecialLanguage);
                } else {
                    advance(true);
                }
                break;
            }
            case 51:
                advance(true);
                break;
            case 60:
                // 没有待播放的队列则直接跳过，否则从队列第一项开始
                if (AudioPlayer.selectedIds == null) {
                    advance(true);
                } else {
                    InputHandler.trackUnit(AudioPlayer.player);
                    // updateTimer runs once at entry so the first 20 ms tick counts toward the 800
                    // ms spacing.
                    stateTimer = 0L;
                    updateTimer();
                }
                break;
            case 70:
                view.reset();
                view.scene.appendFont(4);
                view.scene.appendChar(79);
                view.scene.appendFont(5);
                view.scene.newLine();
                view.scene.appendNewline(12);
                view.scene.appendChar(80);
                view.setScale(1.0F, 1.0F, 0, 0, 15, 10);
                HudRenderer3.configureWidget(view, 30, 15, 30, 6);
                view.selected = !GameController.notSpecialLanguage;
                break;
            case 71: {
                QuestProgress quest;
                (quest = AudioPlayer.getEntityById(InputHandler.getPending())).updateStars(3);
                Widget.openDialog(view, null, quest.location.getStats(), 0, 0.8F, 32768, 32768, !GameController.notSpecialLanguage);
                break;
            }
        }
        view.layout();
        // Pending selection is cleared only after the new state has read it, as state 71 does
        // above and advance does for state 70.
        InputHandler.clearPending();
        updateHud();
    }

    /**
     * Only 20, 31 and 50 have several steps; a count of 0 or 1 makes advance skip the step branch,
     * since step + 1 is never below it.
     */
    private static int getStepCount(int kind) {
        switch (kind) {
            case 20:
                return 3;
            case 50:
                break;
            case 31:
                // Sets with index 0 to 3 have two text steps; any other index falls through to the
                // bonusId rule below.
                switch (GameState.currentSet().packedId >> 8) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        return 2;
                }
                break;
            default:
                return 0;
        }
        // Shared by 50 and by 31 with higher indexes: milestone 83 has two texts (83 and 84),
        // others one.
        return bonusId == 83 ? 2 : 1;
    }

    // 推进到下一阶段：当前阶段还有下一步骤时先推进步骤，否则按状态转移表切换阶段
    public static void advance(boolean forward) {
        int steps = getStepCount(state);
        if (forward && step + 1 < steps) {
            // Same-state steps record the current state as previous, so enterState applies that
            // state's own fade rules, as case 50 does between steps.
            previousState = state;
            enterState(step + 1);
        } else {
            // Transition table: for 30 and 35 a backward advance goes to 70, while 38 to 60 ignore
            // backward calls and stay.
            switch (state) {
                case 5:
                    changeState(10);
                    break;
                case 10:
                    changeState(11);
                    break;
                case 11:
                    changeState(20);
                    break;
                case 20:
                    AudioPlayer.loadLevelData();
                    changeState(21);
                    break;
                case 21:
                    // Entity 0 is handed to the controller before the map card of state 30 is
                    // built.
                    GameController.handleEvent(AudioPlayer.getEntityById(0));
                    changeState(30);
                    break;
                case 30:
                    if (forward) {
                        changeState(31);
                    } else {
                        changeState(70);
                    }
                    break;
                case 31:
                    // State 35 is entered first; pause, confirmSelection and save run only when
                    // handlePending returns false.
                    changeState(35);
                    if (!GameController.handlePending()) {
                        GameState.pause();
                        AudioPlayer.confirmSelection();
                        GameState.save();
                    }
                    break;
                case 35:
                    if (forward) {
                        // hasBonus is taken before entering 38, because enterState reads it later
                        // when 38 is left.
                        hasBonus = GameState.hasCurrent() && GameState.paused;
                        changeState(38);
                    } else {
                        changeState(70);
                    }
                    break;
                case 38:
                    if (forward) {
                        changeState(40);
                    }
                    break;
                case 40:
                    if (forward) {
                        changeState(50);
                    }
                    break;
                case 50:
                    if (forward) {
                        // stage and tileCount are stored only after 50 is shown, so the next
                        // milestone check compares new totals against these saved values.
                        GameState.stage = GameState.sumCompleted();
                        GameState.tileCount = GameState.countCompleted(3);
                        GameState.save();
                        changeState(51);
                    }
                    break;
                case 51:
                    if (forward) {
                        changeState(60);
                    }
                    break;
                case 60:
                    if (forward) {
                        changeState(70);
                    }
                    break;
                case 70:
                    // State 70 moves on only with a pending entry: index below 4 reopens the map
                    // card in 30, any other goes to 71.
                    if (forward && InputHandler.getPending() != -1) {
                        QuestProgress quest = AudioPlayer.getEntityById(InputHandler.getPending());
                        if (quest.packedId >> 8 < 4) {
                            GameController.handleEvent(quest);
                            changeState(30);
                        } else {
                            changeState(71);
                        }
                    }
                    break;
                case 71:
                    changeState(70);
                    break;
                default:
                    // Any state not listed, 0 included, closes the flow.
                    changeState(0);
                    break;
            }
        }
    }

    // 根据当前阶段刷新 HUD 槽位，让玩家看到对应操作提示
    public static void updateHud() {
        SlotPanel.clearSlots();
        switch (state) {
            case 11:
                // Case 11 falls through into 10, so both show image 407 in slot 10; 11 also adds
                // the slot 11 text when AudioPlayer has a player.
                if (AudioPlayer.hasPlayer()) {
                    SlotPanel.setSlot(11, ResourceArchive.getString(37), 0);
                }
            case 10:
                SlotPanel.setSlot(10, null, 407);
                break;
            case 30:
                SlotPanel.setSlot(10, null, 409);
                break;
            case 70:
                SlotPanel.setPlaceholderSlot(10);
                break;
            case 71:
                SlotPanel.setSlot(10, null, 409);
                break;
        }
    }

    // 是否处于阶段 11 或 70
    public static boolean isWaiting() {
        if (state != 11 && state != 70) {
            return false;
        }
        return true;
    }

    // 处理触屏/指针事件：先交给当前界面，再按阶段决定是否推进；kind 为 32 时检测点击是否落在界面外。
    public static void handleInput(int kind, int x, int y) {
        if (state <= 0) {
            return;
        }
        // The current view always gets the pointer event first, before the state decides whether
        // to advance.
        currentView.handlePointer(kind, x, y);
        switch (state) {
            case 10:
            case 20:
            case 31:
            case 38:
            case 40:
            case 50:
            case 51:
                if (TouchInput.isNearStart()) {
                    advance(true);
                }
                break;
            case 30:
                if (TouchInput.isNearStart()) {
                    // In state 30 a tap near the start goes forward to 31 when it hits the marker
                    // or a card, and back to 70 otherwise.
                    advance(isHit(x, y));
                } else if (kind == 32 && !isHit(x, y)) {
                    InputHandler.onInput(kind, x, y, false);
                    advance(false);
                }
                break;
            case 71:
                if (TouchInput.isNearStart()) {
                    advance(true);
                } else if (kind == 32 && !currentView.containsPoint(x, y)) {
                    InputHandler.onInput(kind, x, y, false);
                    advance(false);
                }
                break;
        }
    }

    // 判断触摸点是否命中当前关卡标记（半径 60 像素内）或当前界面、叠加层
    private static boolean isHit(int x, int y) {
        QuestProgress quest;
        // The marker test runs only when levelIcon returns 0 or less; it converts the set's map
        // position to screen space in anchor.
        if ((quest = GameState.currentSet()) != null && HudRenderer3.levelIcon(quest, -1) <= 0) {
            Navigator.toScreenCoords(anchor, quest.location.position);
            int dx = x - anchor[0];
            int dy = y - anchor[1];
            // 3600 is 60 squared, so this is a 60 px radius: dx 30, dy 50 gives 3400 and hits.
            if (dx * dx + dy * dy < 3600) {
                return true;
            }
        }
        return currentView.isInsideAdjusted(x, y) || overlayView.isInsideAdjusted(x, y) ? true : false;
    }

    // 处理按键事件：keyCode 为 16 时，action 10 和 11 分别对应两个软键。
    public static void handleKey(int keyCode, int action) {
        if (state <= 0) {
            return;
        }
        // All three flags need keyCode 16; leftSoft and rightSoft also need action 10 or 11, while
        // state 71 accepts any action of key 16.
        int keyPressed = keyCode == 16 ? 1 : 0;
        int leftSoft = keyPressed != 0 && action == 10 ? 1 : 0;
        int rightSoft = keyPressed != 0 && action == 11 ? 1 : 0;
        switch (state) {
            case 10:
                if (leftSoft != 0) {
                    ScriptRunner.pushWait(22);
                }
                break;
            case 11:
                // The right soft key leaves 11 only when a player exists, matching the slot
                // updateHud shows.
                if (rightSoft != 0 && AudioPlayer.hasPlayer()) {
                    advance(true);
                } else if (leftSoft != 0) {
                    ScriptRunner.pushWait(22);
                }
                break;
            case 31:
            case 40:
                if (rightSoft != 0) {
                    advance(true);
                }
                break;
            case 30:
                if (leftSoft != 0) {
                    advance(false);
                }
                break;
            case 71:
                if (keyPressed != 0) {
                    advance(true);
                }
                break;
            case 70:
                if (leftSoft != 0) {
                    ScriptRunner.pushWait(22);
                }
                break;
        }
    }

    // 每 20ms 帧更新：推进 elapsed 时间、滚动文字、处理阶段计时器和自动推进。
    public static void update() {
        // getProgress is sampled before and after the tick; once the fade-in offset has passed it
        // changes each tick, so the HUD is refreshed every frame from then on.
        float before = getProgress();
        elapsed += 20;
        float after = getProgress();
        currentView.updateScroll();
        switch (state) {
            case 5:
                // State 5 advances by itself after 500 ms.
                if (elapsed >= 500) {
                    advance(true);
                    break;
                }
                break;
            case 40:
                // State 40 stays longer for a higher stage: 4600 ms plus 400 ms per stage, so
                // stage 5 gives 6600 ms.
                if (elapsed >= GameState.stage * 400 + 1600 + 3000) {
                    advance(true);
                    break;
                }
                break;
            case 60:
                updateTimer();
                break;
        }
        if (before != after) {
            updateHud();
        }
    }

    private static void updateTimer() {
        // The timer does not advance while InputHandler is busy, so the queue waits for the
        // camera.
        if (!InputHandler.isBusy()) {
            stateTimer += 20L;
        }
        if (stateTimer >= 800L) {
            // Every 800 ms the next queued entry is tracked; after the last one the queue is
            // cleared, lastSelection reset to -1, the camera returns to fallbackIndex and state 60
            // advances to 70.
            if (AudioPlayer.lastSelection + 1 < AudioPlayer.selectedIds.length) {
                InputHandler.trackUnit(AudioPlayer.getEntityById(AudioPlayer.selectedIds[++AudioPlayer.lastSelection]).location);
                stateTimer = 0L;
            } else {
                AudioPlayer.selectedIds = null;
                AudioPlayer.lastSelection = -1;
                InputHandler.trackUnit(AudioPlayer.getEntityById(fallbackIndex).location);
                advance(true);
            }
        }
    }

    // 渲染 GameFlow 覆盖层：先绘制旧阶段渐隐（previousState），再绘制当前阶段渐显（state）。
    // 每帧绘制两遍实现平滑的淡入淡出过渡效果。
    public static void render() {
        float alpha2 = -1.0f;
        float alpha;
        // Fade-out alpha drops linearly: with fadeOutTime 500 and elapsed 100 it is 0.8; at 500 or
        // more the old view is not drawn.
        if (previousState > 0 && fadeOutTime > 0 && elapsed < fadeOutTime) {
            alpha2 = 1.0f * (fadeOutTime - elapsed) / fadeOutTime;
        }
        if (alpha2 >= 0.0f) {
            drawState(previousState, previousStep, alpha2, 0.0f, previousView);
        }
        alpha = -1.0f;
        if (state > 0) {
            if (fadeInTime > 0 || timeOffset > 0) {
                // With timeOffset 500 and fadeInTime 500, elapsed 750 gives time 250 and alpha
                // 0.5; negative time leaves the view undrawn.
                long time = elapsed - timeOffset;
                if (time < 0) {
                    alpha = -1.0f;
                } else if (fadeInTime <= 0 || time >= fadeInTime) {
                    alpha = 1.0f;
                } else {
                    alpha = 1.0f * time / fadeInTime;
                }
            } else {
                alpha = 1.0f;
            }
        }
        float alpha3 = alpha;
        float overshoot = getProgress() - 1.0f;
        float unused = 0.0f;
        // Past the fade-in, progress minus 1 counts seconds, so the offset grows 0.8 per second: 2
        // s after the fade-in it is 1.6.
        float offset = Math.max(0.0f, overshoot) * 800.0f / 1000.0f;
        if (alpha3 >= 0.0f) {
            drawState(state, step, alpha3, offset, currentView);
            // States 10 and 60 also draw a centered string over the view once it is visible.
            switch (state) {
                case 10:
                    HudRenderer3.drawCentered(ResourceArchive.getString(76));
                    break;
                case 60:
                    HudRenderer3.drawCentered(ResourceArchive.getString(82));
                    break;
            }
        }
    }

    // 将事件转发给当前界面 Widget
    public static void forwardInput(int kind, int x, int y) {
        if (state > 0) {
            // Only the current view receives the event, and only while the flow is open.
            currentView.drawCells(kind, x, y);
        }
    }

    public static boolean isInteractive() {
        // True from state 11 on, and only while AudioPlayer has a player.
        if (state >= 11 && AudioPlayer.hasPlayer()) {
            return true;
        }
        return false;
    }

    // 为关卡卡片返回状态标志位：0=无，1=已解锁，3=当前选中；
    // 队列中正在播放的一项额外带上 4，队列中尚未播放的项返回 0。
    public static int getEntryFlags(QuestProgress quest) {
        int selectMode = 0;
        // In 60 and 70 the stars decide the base flag; with queue {a, b, c} and lastSelection 1, b
        // gets the flag plus 4, c gets 0 and a keeps its flag.
        if (state == 70 || state == 60) {
            if (quest.stars >= 1) {
                selectMode = 1;
                if (InputHandler.getPending() == quest.packedId || InputHandler.selectedId == quest.packedId) {
                    selectMode = 3;
                }
            }
            if (AudioPlayer.selectedIds != null) {
                for (int index = 0; index < AudioPlayer.selectedIds.length; index++) {
                    if (AudioPlayer.selectedIds[index] != quest.packedId) {
                        continue;
                    }
                    if (index == AudioPlayer.lastSelection) {
                        return selectMode | 4;
                    }
                    return index > AudioPlayer.lastSelection ? 0 : selectMode;
                }
            }
        } else if (state == 30 && quest.packedId == GameState.selectedId) {
            selectMode = 3;
        }
        return selectMode;
    }

    /**
     * Returns -1 before the offset has passed (time 0 included), 0 to 1 during the fade-in, then 1
     * plus seconds since; fadeInTime 850 and elapsed 1350 give 1.5.
     */
    private static float getProgress() {
        if (state > 0) {
            long time = elapsed;
            if (timeOffset > 0) {
                time -= timeOffset;
            }
            if (time > 0) {
                if (fadeInTime <= 0 || time >= fadeInTime) {
                    return 1.0f + (time - fadeInTime) / 1000.0f;
                }
                return 1.0f * time / fadeInTime;
            }
        }
        return -1.0f;
    }

    /**
     * The state and step parameters hide the fields, so render can draw either the outgoing or the
     * current state with its own widget.
     */
    private static void drawState(int state, int step, float alpha, float offset, Widget widget) {
        switch (state) {
            case 10:
                widget.drawWithScale(alpha, offset);
                break;
            case 11:
                HudRenderer3.slideIn(widget, alpha, 0);
                return;
            case 71:
                widget.drawWithScale(alpha, offset);
                break;
            case 70: {
                // 右上角绘制图标(496, 401)和 stage 数值
                HudRenderer3.slideIn(widget, alpha, 0);
                // The stage number is drawn from the right edge: image 496 at x, image 401 33 px
                // further, then the text 11 px after that, centered on y 22.
                String stars = Integer.toString(GameState.stage);
                int width = Gfx.getStringWidth(11, stars);
                int x = Gfx.getTargetWidth() - 50 - width;
                Gfx.drawImage(496, x, 6);
                x += 33;
                Gfx.drawImage(401, x, 12);
                x += 11;
                Gfx.drawString(11, stars, x, 22 - Gfx.getFontHeight(11) / 2);
                break;
            }
            case 50:
                HudRenderer3.slideInMirrored(widget, alpha, offset, step);
                return;
            case 38:
                HudRenderer3.slideIn(widget, alpha, 65536);
                return;
            case 31:
                widget.drawWithScale(alpha, offset);
                // The icon beside the text appears only once alpha reaches 1, after the fade-in
                // ends.
                if (iconId > 0 && alpha >= 1.0f) {
                    int x = widget.getX() + widget.scene.getWidth() + widget.padding[0];
                    int y = widget.getY() + 42;
                    Gfx.drawImage(iconId, x, y);
                    break;
                }
                break;
            case 30: {
                QuestProgress quest = GameState.currentSet();
                // 前 60% 绘制关卡标记，40% 之后淡入详情卡(overlayView)和当前界面
                float unused = 0.0f;
                // alpha 0 to 0.6 fades the level icon fully in, and 0.4 to 1 fades the cards; at
                // alpha 0.5 the icon is at 0.83 and the cards at 0.17.
                float clamped = Math.min(Math.max(alpha, 0.0f), 0.6f) / 0.6f;
                HudRenderer3.drawFaded(HudRenderer3.levelIcon(quest, -1), clamped);
                float fade = (Math.min(Math.max(alpha, 0.4f), 1.0f) - 0.4f) / 0.6f;
                HudRenderer3.slideIn(overlayView, fade, offset, 0);
                HudRenderer3.slideIn(widget, fade, offset, 0x10000);
                break;
            }
            case 40:
                // State 40 uses drawScaled with alpha only, so the offset is not applied.
                widget.drawScaled(alpha);
                break;
            case 20:
                HudRenderer3.slideInMirrored(widget, alpha, offset, step);
                return;
        }
    }
}

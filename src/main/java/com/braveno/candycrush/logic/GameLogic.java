/*
 * Runs the board rules for a match-three level. handle takes each inbound ShortList event, updates
 * one packed short per cell, and pushes its results to sink as new ShortList events. A turn goes
 * like this: touch down and touch up pick two neighbours and emit them, a type 7 event runs
 * onSwap, and later type 9 and type 13 events run refill and tryFinish. resolveBoard rescans after
 * each change and reopens input only when nothing is left to clear. state, movesLeft, score and
 * the combo counters persist across these calls, and PropType reads the board through the
 * protected accessors.
 */
package com.braveno.candycrush.logic;

import com.braveno.candycrush.api.LevelData;
import com.braveno.candycrush.util.CandyUtils;

/**
 * 棋盘逻辑：交换、匹配、刷新、关卡进度、道具激活、死锁洗牌。
 */
public class GameLogic implements ShortListScorer {
    // 棋盘格子数据：低 4 位为类型，4~7 位为图片，第 8 位为匹配标记。
    private short[] candies;
    private int rows;
    private int cols;
    // 1 可操作，2 等待动画，3 步数已用尽，4 已结算。
    private int state;
    private int movesLeft;
    private int score;
    /**
     * Counts crush batches since input was last reopened. resolveBoard turns it into a praise
     * event and then zeroes both counters.
     */
    private int comboCount;
    private int comboCleared;
    /**
     * A value of -1 means no press is pending. onTouchUp resets it after emitting a pair.
     */
    private int touchDownIndex = -1;
    private int swapIndex = -1;
    /**
     * Set to false once onBonusMoves runs. The settlement event reports it as 1 or 0.
     */
    private boolean noExtraMoves = true;
    /**
     * Receives every outbound event, called synchronously from inside handle.
     */
    private ShortListScorer sink;
    private LevelData level;

    public GameLogic(ShortListScorer sink, LevelData level) {
        this.sink = sink;
        this.level = level;
    }

    protected int getRows() {
        return rows;
    }

    protected int getCols() {
        return cols;
    }

    /**
     * These index helpers divide and multiply by cols, so they are only meaningful after initBoard
     * has set the dimensions.
     */
    protected int rowOf(int i) {
        return i / cols;
    }

    protected int colOf(int i) {
        return i % cols;
    }

    protected int indexOf(int row, int col) {
        return row * cols + col;
    }

    protected int typeAt(int i) {
        return typeOf(candies[i]);
    }

    private void setType(int index, int type) {
        // Keeps the image nibble but drops the mark bit and anything above it.
        candies[index] = (short) ((type & 0xF) | (candies[index] & 0xF0));
    }

    protected int imageAt(int i) {
        return imageOf(candies[i]);
    }

    // 注意：不能直接把真实糖果图片值写进低 4 位，因为真实图片值可能会和类型位冲突。
    public void setImage(int index, int image) {
        // Images are limited to 0–15, so image 8 writes 0x80. The type nibble is kept and the mark
        // bit is dropped.
        candies[index] = (short) (((image << 4) & 0xF0) | (candies[index] & 0xF));
    }

    /**
     * Every neighbour helper returns -1 at the board edge, and callers test for that before
     * indexing.
     */
    private int upOf(int i) {
        return upOf(rowOf(i), colOf(i));
    }

    private int upOf(int row, int col) {
        if (row <= 0) return -1;
        return indexOf(row - 1, col);
    }

    private int leftOf(int i) {
        return leftOf(rowOf(i), colOf(i));
    }

    private int leftOf(int row, int col) {
        if (col <= 0) return -1;
        return indexOf(row, col - 1);
    }

    private int downOf(int i) {
        return downOf(rowOf(i), colOf(i));
    }

    private int downOf(int row, int col) {
        if (row >= rows - 1) return -1;
        return indexOf(row + 1, col);
    }

    private int rightOf(int i) {
        return rightOf(rowOf(i), colOf(i));
    }

    private int rightOf(int row, int col) {
        if (col >= cols - 1) return -1;
        return indexOf(row, col + 1);
    }

    /**
     * Compares rows and columns rather than index difference. With 8 columns, cells 7 and 8 differ
     * by 1 but sit on rows 0 and 1, so they are not neighbours.
     */
    private boolean areAdjacent(int first, int second) {
        int row1 = rowOf(first);
        int col1 = colOf(first);
        int row2 = rowOf(second);
        int col2 = colOf(second);
        if (row1 == row2 && Math.abs(col1 - col2) == 1) return true;
        if (col1 == col2 && Math.abs(row1 - row2) == 1) return true;
        return false;
    }

    /**
     * Only types 1 and 2 take part in runs. Any other type ends a run scan.
     */
    private boolean isSwappable(int i) {
        int type = typeAt(i);
        return type == 1 || type == 2;
    }

    // 用第 8 位标记已加入消除列表的格子。
    private boolean isMarked(int i) {
        return ((candies[i] >> 8) & 1) == 1;
    }

    // 匹配收集阶段只打标记，不立即改格子真实图片，便于一次性算分和区分普通消除与道具合成。
    private void mark(int i) {
        candies[i] |= 0x100;
    }

    /**
     * Clears bit 8 while keeping type and image.
     */
    private void unmark(int i) {
        candies[i] &= 0xFF;
    }

    /**
     * Each listed case frees the event, either directly or inside its handler. The return value is
     * 1 only for a type 20 event while input is open, and 0 otherwise.
     */
    @Override
    public int handle(ShortList event) {
        int code = 0;
        switch (event.type) {
            case 1:
                event.free();
                initBoard();
                break;
            case 4:
                onTouchDown(event);
                break;
            case 5:
                onTouchUp(event);
                break;
            case 7:
                onSwap(event);
                break;
            case 9:
                refill(event);
                break;
            case 13:
                event.free();
                tryFinish();
                break;
            case 11:
                event.free();
                enableInput();
                break;
            case 23:
                onBonusMoves(event);
                break;
            case 20:
                event.free();
                if (state == 1) {
                    code = 1;
                }
                break;
            case 19:
                onUseProp(event);
                break;
            default:
                break;
        }
        return code;
    }

    private void enableInput() {
        state = 1;
    }

    private void lockInput() {
        state = 2;
    }

    private void initBoard() {
        // Dimensions must be set before the array is allocated and filled. Input stays locked
        // while the opening board is resolved, and resolveBoard reopens it once nothing clears.
        rows = level.rows;
        cols = level.cols;
        sink.handle(ShortList.obtain((byte) 3).add(rows).add(cols));
        lockInput();
        candies = new short[rows * cols];
        fillBoard(false);
        movesLeft = level.movesLimit;
        sink.handle(ShortList.obtain((byte) 15).add(movesLeft));
        sink.handle(ShortList.obtain((byte) 17).setData(level.tasks));
        resolveBoard();
    }

    /**
     * With true, each cell keeps its type and only its image is rerolled, which is how a reshuffle
     * works. With false, types come from the level. Type 0 cells get image 0 in both branches, and
     * every cell is reported to sink with its packed value.
     */
    private void fillBoard(boolean needAnimation) {
        if (needAnimation) {
            for (int i = 0; i < candies.length; i++) {
                int type = typeAt(i);
                int image = type == 0 ? 0 : level.getCandyImageRandomly();
                candies[i] = pack(type, image);
                sink.handle(ShortList.obtain((byte) 2).add(candies[i]));
            }
        } else {
            for (int i = 0; i < candies.length; i++) {
                int type = level.getCandyState(i);
                int image = type == 0 ? 0 : level.getCandyImageRandomly();
                candies[i] = pack(type, image);
                sink.handle(ShortList.obtain((byte) 2).add(candies[i]));
            }
        }
    }

    private void onTouchDown(ShortList event) {
        // Only a type 1 cell can start a drag, and its index is only remembered; nothing is sent.
        int index = event.items[0];
        event.free();
        if (state != 1) {
            com.badlogic.gdx.Gdx.app.debug("GameLogic", "candy touch down failed, state isn't enable.");
            return;
        }
        if (index < 0 || index >= candies.length) {
            com.badlogic.gdx.Gdx.app.debug("GameLogic", "candy touch down failed, index invalid.");
            return;
        }
        if (typeAt(index) != 1) {
            com.badlogic.gdx.Gdx.app.debug("GameLogic", "candy touch down failed, candy isn't normal.");
            return;
        }
        touchDownIndex = index;
    }

    private void onTouchUp(ShortList event) {
        int index = event.items[0];
        event.free();
        if (state != 1) {
            com.badlogic.gdx.Gdx.app.debug("GameLogic", "candy touch up failed, state isn't enable.");
            return;
        }
        if (touchDownIndex < 0 || index == touchDownIndex) {
            com.badlogic.gdx.Gdx.app.debug("GameLogic", "candy touch up failed, touchDownCandy < 0 or index == touchDownCandy.");
            return;
        }
        if (index < 0 || index >= candies.length) {
            com.badlogic.gdx.Gdx.app.debug("GameLogic", "candy touch up failed, index invalid.");
            return;
        }
        if (typeAt(index) != 1) {
            com.badlogic.gdx.Gdx.app.debug("GameLogic", "candy touch up failed, candy isn't normal.");
            return;
        }
        if (!areAdjacent(touchDownIndex, index)) {
            com.badlogic.gdx.Gdx.app.debug("GameLogic", "candy touch up failed, candies aren't neighbor.");
            return;
        }
        if (imageAt(touchDownIndex) == imageAt(index)) {
            com.badlogic.gdx.Gdx.app.debug("GameLogic", "candy touch up failed, candies are the same.");
            return;
        }
        // Input stays locked until a type 11 event or resolveBoard reopens it. Both stored indices
        // are reset so the next drag starts fresh.
        lockInput();
        swapIndex = index;
        sink.handle(ShortList.obtain((byte) 6).add(touchDownIndex).add(swapIndex));
        swapIndex = -1;
        touchDownIndex = -1;
    }

    private void onSwap(ShortList event) {
        int first = event.items[0];
        int second = event.items[1];
        event.free();
        // The swap is applied first, so both prop activation and run detection see the board after
        // the move.
        swapCandies(first, second);
        // A prop in either cell wins over normal matching. first is tried as the prop first, so
        // when both cells hold props only the first one's effect is used.
        ShortList list = PropType.activate(first, second, this);
        if (list == null)
            list = PropType.activate(second, first, this);
        if (list != null) {
            applyCrushed(list, 0);
            sink.handle(list);
            // A move is spent only when something is cleared. The pre-decrement sends the new
            // count.
            sink.handle(ShortList.obtain((byte) 15).add(--movesLeft));
            return;
        }
        list = collectSwap(first, second, true);
        if (list != null) {
            applyCrushed(list, 0);
            sink.handle(list);
            sink.handle(ShortList.obtain((byte) 15).add(--movesLeft));
        } else {
            // With no match, the array is swapped back and a type 10 event carries the pair.
            // movesLeft is unchanged.
            swapCandies(first, second);
            sink.handle(ShortList.obtain((byte) 10).add(first).add(second));
        }
    }

    private void swapCandies(int i, int j) {
        short tmp = candies[i];
        candies[i] = candies[j];
        candies[j] = tmp;
    }

    private ShortList collectSwap(int i, int j, boolean composeProps) {
        // Returns null instead of an empty list, freeing the list it did not use.
        ShortList list = ShortList.obtain((byte) 8);
        collectPair(list, i, j, composeProps);
        if (list.size == 0) {
            list.free();
            return null;
        }
        return list;
    }

    private void collectPair(ShortList list, int first, int second, boolean composeProps) {
        collectRuns(first, list, composeProps);
        collectRuns(second, list, composeProps);
    }

    /**
     * Appends the cells of a vertical and/or horizontal run of at least three equal images through
     * i, and marks them. Marking lets later calls on the same list skip those cells while still
     * counting them toward a run's length, through count and rowCount.
     */
    private void collectRuns(final int i, ShortList list, boolean composeProps) {
        if (!isSwappable(i)) return;
        int old = list.size; // 进入时的列表长度，也是道具合成的起点
        //start search vertical.
        int row = rowOf(i);
        int col = colOf(i);
        int image = imageAt(i);
        int count = 0;
        // A cell marked by an earlier scan counts toward the run but is not added again.
        if (!isMarked(i)) {
            list.add(i);
        } else {
            count++;
        }
        //up neighbours.
        for (int nr = row - 1; nr >= 0; nr--) {
            int j = indexOf(nr, col);
            // A run ends at the first cell with another image or a type that cannot swap.
            if (!isSwappable(j) || imageAt(j) != image) break;
            if (isMarked(j)) count++;
            else list.add(j);
        }
        //down neighbours.
        for (int nr = row + 1; nr < rows; nr++) {
            int j = indexOf(nr, col);
            if (!isSwappable(j) || imageAt(j) != image)
                break;
            if (isMarked(j)) count++;
            else list.add(j);
        }
        // 纵向先判定，满 3 个才算一段消除；不满 3 个要恢复原始候选，避免污染横向判断。
        int needed = 3;
        int lineStart;
        // Example: i at (2,1) with the same image at (1,1) and (0,1) gives 3 new items. They are
        // marked, and needed drops to 2.
        if (count + list.size - old < 3) { //vertical not enough
            list.size = old;
            // 纵向不成立时也要保留当前点给横向判断使用。
            if (!isMarked(i)) list.add(i);
            lineStart = old;
        } else {
            // 当前点已计入纵向消除，横向再有 2 个即可成立。
            needed = 2;
            markCrushed(list, old);
            lineStart = list.size;
        }
        int rowCount = 0;
        //start search horizontal, left neighbours.
        for (int nc = col - 1; nc >= 0; nc--) {
            int j = indexOf(row, nc);
            if (!isSwappable(j) || imageAt(j) != image) break;
            if (isMarked(j)) rowCount++;
            else list.add(j);
        }
        //right neighbours.
        for (int nc = col + 1; nc < cols; nc++) {
            int j = indexOf(row, nc);
            if (!isSwappable(j) || imageAt(j) != image)
                break;
            if (isMarked(j)) rowCount++;
            else list.add(j);
        }
        // Example: vertical failed, i was re-added, and only one neighbour matches sideways. That
        // gives 2 < 3, so the list is trimmed back to lineStart, which removes i as well.
        if (rowCount + list.size - lineStart < needed) { //horizontal not enough
            list.size = lineStart;
        } else {
            markCrushed(list, lineStart);
        }
        // Sees everything this call appended from old, so an L or T shape counts both arms. For
        // instance, 3 down plus 2 sideways gives 5 cells, which makes a big bomb.
        if (composeProps) composeProps(list, old);
    }

    // 普通消除先只打标记；真正改图片、发动画和记分要等整轮遍历后统一处理。
    private void markCrushed(ShortList list, int startIndex) {
        for (int i = startIndex; i < list.size; i++) {
            // Only the low byte is read as the cell index, the same decoding applyCrushed uses for
            // items that also carry a prop code.
            mark(list.items[i] & 0xFF);
        }
    }

    private void applyCrushed(ShortList crushedList, int startIndex) {
        // Scores 20 per item in the whole list. A 3-cell run adds 60 to score and to task 0's
        // progress.
        int add = crushedList.size * 20;
        score += add;
        level.tasks.addProgress(0, add);
        for (int i = startIndex; i < crushedList.size; i++) {
            short s = crushedList.items[i];
            int index = s & 0xFF;
            // The high byte holds a code set by composeProps, or 0 for a plain clear. For a prop
            // code, the cell is not emptied: its image becomes the code, 8 for BIG_BOMB, so refill
            // skips that cell and a later swap with it goes through PropType.activate.
            int prop = s >> 8 & 0xFF;
            unmark(index);
            if (prop < PropType.SMALL_BOMB.code) {
                // Type 2 cells only drop to type 1 and keep their image. Other cells add 1 to the
                // task whose id equals their image, which must happen before setImage wipes it.
                if (typeAt(index) == 2) {
                    // 道具泡泡变普通泡泡。
                    setType(index, 1);
                } else {
                    // 普通泡泡消除后清图片但保留类型，等待统一顺延和补位。
                    level.tasks.addProgress(imageAt(index), 1);
                    setImage(index, 0);
                }
            } else {
                // 合成出的道具写入图片位，供后续发动。
                setImage(index, prop);
            }
        }
        // One increment per batch, so a swap's own clear plus two cascades gives comboCount 3.
        comboCount++;
        comboCleared += crushedList.size;
    }

    // sEvt：需要顺延补位的列索引。
    private void refill(ShortList sEvt) {
        // Moves ran out during a locked turn. Switching to 3 lets tryFinish settle once the
        // cascade ends.
        if (state == 2 && movesLeft <= 0) state = 3;
        ShortList response = ShortList.obtain((byte) 12);
        int index, nextIndex, i, j;
        // Each listed column is scanned bottom-up. Each empty slot pulls down the nearest image
        // above it, and response records (from, to) pairs.
        for (i = 0; i < sEvt.size; i++) {
            int col = sEvt.items[i];
            // 从底向上扫描，收集下落动画。
            for (j = rows - 1; j >= 0; j--) {
                index = indexOf(j, col);
                int type = typeAt(index);
                int image = imageAt(index);
                if (type == 0)
                    continue;
                if (image != 0) continue;
                //找到黑洞（由消除遗留）,向上查找现有糖果。
                int k = j - 1;
                for (; k >= 0; k--) {
                    nextIndex = indexOf(k, col);
                    type = typeAt(nextIndex);
                    image = imageAt(nextIndex);
                    if (type == 0)
                        continue;
                    if (image == 0) continue;
                    setImage(index, image);
                    setImage(nextIndex, 0);
                    response.add(nextIndex).add(index);
                    break;
                }
                //上方已无糖果可下落，剩余的黑洞交给下面生成新糖果。
                if (imageAt(index) == 0) break;
            }
            //为剩余的黑洞生成新糖果。
            for (; j >= 0; j--) {
                index = indexOf(j, col);
                if (typeAt(index) == 0)
                    continue;
                if (imageAt(index) != 0) continue;
                //创建新的糖果。
                int image = level.getCandyImageRandomly();
                setImage(index, image);
                response.add(image | 0x100).add(index); //0x100 标记新生成的糖果
            }
        }
        sEvt.free();
        sink.handle(response);
        // score is sent as two unsigned 16-bit halves, so 70000 goes out as 1 and 4464.
        sink.handle(ShortList.obtain((byte) 16).add(score >>> 16 & 0xFFFF).add(score & 0xFFFF));
    }

    // 棋盘不再有消除且此前步数已用尽时，进入结算。
    private void tryFinish() {
        // state is read first because resolveBoard may reopen input and overwrite it.
        int st = state;

        // Settle only when nothing was cleared and moves had already run out. Otherwise another
        // cascade follows.
        // Input must be open again too: a reshuffle's new board may be clearing.
        if (!resolveBoard() && st == 3 && state == 1) {
            state = 4;
            // 交给表现层：任务进度，以及是否没有追加过步数。
            sink.handle(ShortList.obtain((byte) 18).setData(level.tasks).add(noExtraMoves ? 1 : 0));
        }
    }

    private void onBonusMoves(ShortList sEvt) {
        // Adds the moves given in the event's first item, then rescans. resolveBoard reopens input
        // only if nothing on the board clears.
        movesLeft += sEvt.items[0];
        noExtraMoves = false;
        sEvt.free();
        sink.handle(ShortList.obtain((byte) 15).add(movesLeft));
        lockInput();
        resolveBoard();
    }

    private boolean resolveBoard() {
        // 棋盘变化后自动重新扫描：有可消除则出消除包，无可消除则恢复输入。
        ShortList response = ShortList.obtain((byte) 8);
        for (int i = 0; i < candies.length; i++) {
            // One list across all cells lets marks from earlier cells keep later cells from adding
            // the same run again. Composition is on, so runs of 4 or more cells become props.
            collectRuns(i, response, true);
        }
        if (response.size > 0) {
            applyCrushed(response, 0);
            sink.handle(response);
            // Input stays locked and the combo counters are kept, so the next rescan adds to the
            // same combo.
            return true;
        } else {
            response.free();
        }
        // Input is opened before ensureMovable, which may lock it again to reshuffle.
        enableInput();
        ensureMovable();
        // The thresholds read the batch count: 3 gives combo_good, and 7 or more gives
        // combo_perfect. At 2 or fewer nothing is sent.
        if (comboCount > 6) {
            sink.handle(ShortList.obtain((byte) 21).setData("combo_perfect"));
        } else if (comboCount > 5) {
            sink.handle(ShortList.obtain((byte) 21).setData("combo_excellent"));
        } else if (comboCount > 4) {
            sink.handle(ShortList.obtain((byte) 21).setData("combo_great"));
        } else if (comboCount > 3) {
            sink.handle(ShortList.obtain((byte) 21).setData("combo_cool"));
        } else if (comboCount > 2) {
            sink.handle(ShortList.obtain((byte) 21).setData("combo_good"));
        }
        comboCount = 0;
        comboCleared = 0;
        return false;
    }

    private void composeProps(ShortList list, int startIndex) {
        // Only crush lists of type 8 receive prop codes.
        if (list.type != 8) {
            com.badlogic.gdx.Gdx.app.debug("GameLogic", "check compose props failed, event is illegal.");
            return;
        }
        // length counts only what the current collectRuns call appended. Below 4, no prop is made.
        int length = list.size - startIndex;
        if (length < 4) return;
        //清除高位的道具标记
        list.items[startIndex] &= 0xFF;
        // The code goes into the high byte of the first appended item, which is i whenever i was
        // unmarked. For example, length 6 gives LINE_CRUSH (9).
        if (length >= 7) { //十字道具
            list.items[startIndex] |= PropType.CROSS_CRUSH.code << 8;
            com.badlogic.gdx.Gdx.app.debug("GameLogic", "prop " + length);
        } else if (length >= 6) { //横向|纵向一行道具
            list.items[startIndex] |= PropType.LINE_CRUSH.code << 8;
            com.badlogic.gdx.Gdx.app.debug("GameLogic", "prop " + length);
        } else if (length >= 5) { //大炸弹（消灭当前格子周围5x5范围内所有糖果）
            list.items[startIndex] |= PropType.BIG_BOMB.code << 8;
            com.badlogic.gdx.Gdx.app.debug("GameLogic", "prop " + length);
        } else if (length >= 4) {  //小炸弹（消灭当前格子周围3x3范围内所有糖果）
            list.items[startIndex] |= PropType.SMALL_BOMB.code << 8;
            com.badlogic.gdx.Gdx.app.debug("GameLogic", "prop " + length);
        }
    }

    // 死锁 + 道具兜底：
    // 1. 场上已有道具图片，优先提示玩家点它。
    // 2. 若无道具可点，遍历所有可交换对，提示第一个能匹配成功的交换。
    // 3. 完全无解时通知表现层并重新随机全部图片。
    private void ensureMovable() {
        // response serves as scratch space for trial swaps and then carries the hint.
        ShortList response = ShortList.obtain((byte) 14);
        int i, j = -1;
        // 场上有道具时直接提示该位置。
        for (i = 0; i < candies.length; i++) {
            if (typeAt(i) == 1 && CandyUtils.isPropIndex(imageAt(i))) {
                // A second item of -1 marks a hint that points at a single prop cell.
                sink.handle(response.add(i).add(-1));
                return;
            }
        }
        out:
        for (i = 0; i < candies.length; i++) {
            // Only pairs of type 1 cells are tried. Each trial swap is undone unless it matched,
            // so only the found pair stays swapped when the loop exits.
            if (typeAt(i) != 1) continue;
            j = leftOf(i);
            if (j >= 0 && typeAt(j) == 1) {
                swapCandies(i, j);
                collectPair(response, i, j, false);
                if (response.size > 0) break out;
                swapCandies(i, j);
            }
            j = upOf(i);
            if (j >= 0 && typeAt(j) == 1) {
                swapCandies(i, j);
                collectPair(response, i, j, false);
                if (response.size > 0) break out;
                swapCandies(i, j);
            }
            j = rightOf(i);
            if (j >= 0 && typeAt(j) == 1) {
                swapCandies(i, j);
                collectPair(response, i, j, false);
                if (response.size > 0) break out;
                swapCandies(i, j);
            }
            j = downOf(i);
            if (j >= 0 && typeAt(j) == 1) {
                swapCandies(i, j);
                collectPair(response, i, j, false);
                if (response.size > 0) break out;
                swapCandies(i, j);
            }
        }
        if (response.size > 0) {
            // The trial's collectRuns marked the matched cells; composition was off, so the items
            // are plain indices. They are unmarked and the pair swapped back before the hint (i,
            // j) is sent.
            for (int k = 0; k < response.size; k++) unmark(response.items[k]);
            swapCandies(i, j);
            response.size = 0;
            sink.handle(response.add(i).add(j));
        } else {
            response.free();
            lockInput();
            sink.handle(ShortList.obtain((byte) 22));
            // The reshuffle keeps cell types and rerolls images. resolveBoard then clears any runs
            // this creates, or calls back here to check the new board for a move.
            fillBoard(true);
            resolveBoard();
        }
    }

    /**
     * 把指定行列格子的图片设为给定值。
     */
    private void onUseProp(ShortList sEvt) {
        // Writes the given image straight into the cell. state, moves and score are untouched, and
        // no rescan follows here.
        int row = sEvt.items[0];
        int col = sEvt.items[1];
        int image = sEvt.items[2];
        setImage(indexOf(row, col), image);
        sEvt.free();
    }

    public static int typeOf(short s) {
        return s & 0xF;
    }

    public static int imageOf(short s) {
        return s >> 4 & 0xF;
    }

    public short pack(int type, int image) {
        // Example: pack(1, 5) gives 0x51. Anything above the two nibbles is dropped, so the mark
        // bit starts clear.
        return (short) (type & 0xF | image << 4 & 0xF0);
    }

}

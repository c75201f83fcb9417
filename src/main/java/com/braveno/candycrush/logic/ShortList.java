/*
 * Pooled, growable list of short values with a byte type tag and an attached object. Instances
 * come only from obtain, which takes one from a shared libGDX Pool and sets the type; free clears
 * size, type and data before returning it, keeping the array capacity. A list obtained with type 0
 * is never given back by free.
 */
package com.braveno.candycrush.logic;

import com.badlogic.gdx.utils.Pool;

public class ShortList {

    private static final Pool<ShortList> POOL = new Pool<ShortList>() {
        @Override
        protected ShortList newObject() {
            return create();
        }

        protected ShortList create () {
            return new ShortList();
        }
    };

    public byte type;
    public int size;
    public short[] items = new short[8];

    public Object data;

    private ShortList () {}

    public ShortList add (int v) {
        // The int is narrowed to short, so 70000 is stored as 4464.
        return add((short)v);
    }

    public ShortList add (short v) {
        short[] array = items;
        if (this.size == items.length) {
            // Grows by half, at least to 8: a full list of 8 becomes 12, then 18.
            array = new short[Math.max(8, (int)(this.size * 1.5f))];
            System.arraycopy(items, 0, array, 0, this.size);
            items = array;
        }
        array[this.size++] = v;
        return this;
    }

    // 防止存在一个值的被多次加入
    public ShortList addIfAbsent (short v) {
        for (int i = 0; i < size; i++) {
            if (items[i] == v) {
                return this;
            }
        }
        return add(v);
    }

    public ShortList setData (Object data) {
        this.data = data;
        return this;
    }

    // type 为 0 表示已经归还到对象池
    public void free () {
        if (this.type == 0) return;
        this.type = 0;
        this.size = 0;
        this.data = null;
        POOL.free(this);
    }

    public static ShortList obtain (byte type) {
        ShortList list = POOL.obtain();
        list.type = type;
        return list;
    }

}

package its.backbone.sdd;

/**
 * A cache of RecyclableSymbols: symbols given back with free() are handed
 * out again by alloc(). Only tokens the parser never saw may be freed (the
 * CUP runtime refuses a token it has already used); empty() drops them.
 */
class RecyclableSymbolCache {

    /**
     * The first of the free symbols, linked through nextFree.
     */
    private RecyclableSymbol freeList;

    /**
     * Returns a symbol with these values: a freed one if there is one, else a new one.
     */
    public RecyclableSymbol alloc(int sym, int left, int right, Object value) {
        RecyclableSymbol symbol = freeList;
        if (symbol == null)
            return new RecyclableSymbol(sym, left, right, value);
        freeList = symbol.nextFree;
        symbol.sym = sym;
        symbol.left = left;
        symbol.right = right;
        symbol.value = value;
        return symbol;
    }

    /**
     * Gives a symbol back to the cache.
     */
    public void free(RecyclableSymbol symbol) {
        symbol.nextFree = freeList;
        freeList = symbol;
    }

    /**
     * Drops the free symbols.
     */
    public void empty() {
        freeList = null;
    }
}

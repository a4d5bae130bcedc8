package its.backbone.sdd;

import java_cup.runtime.Symbol;

/**
 * This is an extended version of a CUP Symbol that can be cached to alleviate
 * the need for creating new objects.
 */
class RecyclableSymbol extends Symbol {

    /**
     * A linked list of free symbols maintained by a parent cache
     */
    protected RecyclableSymbol nextFree;
    
    /**
     * Constructor
     */
    public RecyclableSymbol(int sym_num, int l, int r, Object o) { 
        // Instances are reused through the cache, which chains free ones by nextFree.
        super(sym_num,l,r,o); 
    }
}

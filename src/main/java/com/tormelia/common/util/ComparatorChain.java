package com.tormelia.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A ComparatorChain is a Comparator that wraps one or
 * more Comparators in a sequential chain. The 
 * ComparatorChain calls each Comparator in sequence until 
 * either 1) any one Comparator returns a non-zero result 
 * (and that result is then returned), or 2) the 
 * ComparatorChain is exhausted (and zero is returned).
 * This type of sorting is very similar to multi-column 
 * sorting in SQL, and this class allows Java classes to 
 * emulate that kind of behaviour when sorting a List.   
 * <p>
 * To further facilitate SQL-like sorting, the order of 
 * any single Comparator in the list can be reversed.
 * <p>
 * Adding new Comparators may change the behaviour of
 * <code>compare</code>, but ONLY UNTIL the first time
 * <code>compare</code> is called.
 * At that point, any subsequent attempts to modify the 
 * ComparatorChain raise an UnsupportedOperationException.
 * 
 */
public class ComparatorChain implements Serializable, Comparator 
{
    /**
     * The list of {@link Comparator}s in call sequence.
     */
     protected List comparators =null;
    /**
     * BitSet to track reverse sorts in the Comparator list
     */
    protected BitSet reverseOrder=null;
    
    /**
     * Boolean flag to determine whether the ComparatorChain
     * is "locked" against changes. A ComparatorChain is 
     * locked against changes once the first call to compare
     * is made.
     */
    protected boolean locked=false;

    /**
     * Create a ComparatorChain with no Comparators.
     * Comparing with such an empty ComparatorChain throws
     * an UnsupportedOperationException.
     */
    public ComparatorChain() {
        // With no comparators, the first compare throws until one is added.
        this( new ArrayList(), new BitSet() );
    }

    /**
     * Construct a ComparatorChain from the Comparators in the
     * given List. The list and the bit set are used directly,
     * not copied.
     *
     * @param list
     *            List of Comparators.
     * @param bits
     *            Bitset to control sort order: a 0 bit (or a bit beyond
     *            the bounds of the bitset) will cause the associated
     *            Comparator to sort in ascending order. A 1 bit will
     *            cause the associated Comparator to sort in descending
     *            order.
     */
    public ComparatorChain(List list, BitSet bits) {
        // Both are kept by reference, and only addComparator checks the lock. Edits made through
        // the caller's own list are therefore not blocked after locking.
        this.comparators = list;
        this.reverseOrder = bits;

    }


    /**
     * Add a Comparator to the end of the chain using the
     * forward sort order.
     *
     * @param comparator
     *            Comparator with the forward sort order
     */
    public void addComparator(Comparator comparator) {
        this.addComparator( comparator, false );
    }
    
    /**
     * Add a Comparator to the end of the chain using the
     * given sort order.
     * 
     * @param comparator
     *            Comparator to add to the end of the chain
     * @param reverse
     *            false = forward sort order; true = reverse sort order
     */    
    public void addComparator(Comparator comparator, boolean reverse){
        this.checkNotLocked();

        comparators.add(comparator);
        if( reverse ) {
            // The bit index equals the comparator's position in the list. A comparator at position
            // 2 is reversed when bit 2 is set; unset bits keep ascending order.
            reverseOrder.set(comparators.size() - 1);
        }
    }


    /**
     * Determine if modifications can still be made to the 
     * ComparatorChain. ComparatorChains cannot be modified
     * once they have performed a comparison.
     */
    private void checkNotLocked() {
        if (locked==true) {
            throw new UnsupportedOperationException(
                "Comparator ordering cannot be changed after the first comparison is performed");
        }
    }

    /**
     * Check whether the ComparatorChain is empty
     */
    private void checkNotEmpty() {
        if (comparators.size()==0) {
            throw new UnsupportedOperationException(
                    "ComparatorChains must contain at least one Comparator");
        }   
    }


    /**
     * Perform comparisons on the Objects as per
     * Comparator.compare(o1,o2).
     * 
     * @param o1
     *            the first object to compare
     * @param o2
     *            the second object to compare
     * @return the result of the first Comparator that does not
     *         return zero (reversed if so configured), or zero
     * @throws UnsupportedOperationException
     *             if the ComparatorChain is not locked and 
     *             contains no Comparators.
     */
    public int compare(Object o1, Object o2) throws UnsupportedOperationException{
        if (locked == false) {
            // The emptiness check runs before locking, so an empty chain that threw stays unlocked
            // and can still take comparators.
            checkNotEmpty();
            locked=true;
        }
        int result=0;
        // iterate over all comparators in the chain
        Iterator comparators = this.comparators.iterator();
        // comp tracks the position so the matching reverse bit can be read.
        for( int comp= 0; comparators.hasNext(); ++comp)
        {
            Comparator comparator = (Comparator) comparators.next();
            result=comparator.compare(o1,o2);
            if( result !=0)
            {
                // if reverse sort order
                if( reverseOrder.get(comp)) {
                    // Negating Integer.MIN_VALUE overflows back to itself, so it is mapped to
                    // Integer.MAX_VALUE to keep the sign flipped.
                    if (result == Integer.MIN_VALUE) {
                        result= Integer.MAX_VALUE;
                    }
                    else
                        result=-1*result;
                }
                break;

            }
        }
        // Zero when every comparator reports equal; reversal never applies to zero.
        return result;
     
    }
    
    /**
     * Implement a hash code for this comparator that is
     * consistent with {@link #equals(Object) equals}.
     */
    public int hashCode() {
        // XOR of the same two fields that equals compares, so equal chains hash alike; a null part
        // contributes nothing.
        int hash = 0;
        if (null != this.comparators) {
            hash ^= this.comparators.hashCode();
        }
        if (null != this.reverseOrder) {
            hash ^= this.reverseOrder.hashCode();
        }
        return hash;
    }
    
    /**
     * Returns <code>true</code> iff <i>that</i> Object is 
     * a {@link Comparator} whose ordering is known to be 
     * equivalent to mine.
     * <p>
     * This implementation returns <code>true</code>
     * iff <code><i>object</i>.{@link Object#getClass() getClass()}</code>
     * equals <code>this.getClass()</code>, and the underlying 
     * comparators and order bits are equal.
     *
     * @param object  the object to compare with
     * @return true if equal
     */    
    public boolean equals( Object object )
    {
        if (this == object) {
            return true;
        }
        else if (null == object) {
            return false;
        }
        else if (!object.getClass().equals(this.getClass())) {
            // getClass is compared rather than instanceof, so a subclass instance never equals a
            // plain ComparatorChain, even with the same contents.
            return false;
        }
        ComparatorChain chain = (ComparatorChain) object;
        return (this.reverseOrder == null ? chain.reverseOrder == null : this.reverseOrder.equals(chain.reverseOrder))
            && (this.comparators == null ? chain.comparators == null : this.comparators.equals(chain.comparators));
    }

} // ComparatorChain

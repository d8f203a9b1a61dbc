/*
 * Holds what the binary plist reader and writer share: placeholders for arrays and dictionaries
 * that point into one flat object list by index, and the trailer fields both sides fill in. The
 * reader creates the placeholders while it scans the object table and then calls resolve on the
 * top one to rebuild the tree. The writer creates the same placeholders while it flattens a tree,
 * and it writes their indexes out.
 */
package bplist;

import logging.Logger2;
import java.util.ArrayList;

abstract public class BplistBase {
    protected interface Resolvable
    {
        /**
         * Looks up each stored index in objectList and builds the nested element those indexes
         * describe.
         */
        public JsonElement resolve(ArrayList<Object> objectList);
    }
    protected static class DictionaryRefs implements Resolvable
    {
        int[] keyRefs;
        int[] valueRefs;

        DictionaryRefs(int len)
        {
            keyRefs = new int[len];
            valueRefs = new int[len];
        }
        /**
         * Keys and values pair by position, so keyRefs[i] names the key for valueRefs[i]; if two
         * keys have the same text, the later one overwrites the earlier value in the map.
         */
        public JsonElement resolve(ArrayList<Object> objectList)
        {
            Object jvalue;
            PlistDictionary d = new PlistDictionary() ;
            for (int i = 0; i < valueRefs.length; i++)
            {
                // A nested placeholder is resolved again at each place that points to it, so a
                // shared object turns into separate copies.
                Object o = objectList.get(valueRefs[i]);
                if ( o instanceof Resolvable )
                    jvalue = ((Resolvable)o).resolve(objectList);
                else jvalue = o;
                if (!(objectList.get(keyRefs[i]) instanceof String))
                    Logger2.log("============= getExpanded(): ");
                String key = (String) objectList.get(keyRefs[i]);
                d.values.put(key, jvalue);
            }
            return d;
        }
    }
    protected static class ArrayRefs implements Resolvable
    {
        int[] itemRefs;

        ArrayRefs(int len)
        {
            itemRefs = new int[len];
        }
        public JsonElement resolve(ArrayList<Object> objectList)
        {
            PlistArray arr = new PlistArray() ;
            for (int i = 0; i < itemRefs.length; i++)
            {
                Object o = objectList.get(itemRefs[i]);
                if ( o instanceof Resolvable )
                    arr.add(((Resolvable) o).resolve(objectList));
                else {
                    // Plain values are wrapped here because the array's items are JsonElement,
                    // while dictionaries store plain values unwrapped.
                    SimpleObject simpleObj = new SimpleObject(o);
                    arr.items.add(simpleObj);
                }
            }
            return arr;
        }
    }
    /**
     * Trailer fields: the reader fills them from the last 32 bytes of the data, and the writer
     * sets them before it writes the trailer.
     */
    protected int offsetIntSize;
    protected int objectRefSize;
    protected int numObjects;
    protected int topObject;
    protected int offsetTableOffset;


}

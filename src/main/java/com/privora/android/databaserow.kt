/*
 * Represents one database row, either read through an SQLite cursor or built up in memory as a set
 * of named columns. Columns found by name or by position are cached in ColumnMap under lowercase
 * names. With a cursor, names are resolved through a lowercase-to-real-name map that is filled
 * once, and the column count comes from the cursor; without one, both come from the cache. Values
 * set through the two-argument column call go straight into a ContentValues object, and
 * GetContentValues adds every cached column's value to that same object before returning it.
 */
package com.privora.android

import android.content.ContentValues

import org.sqlite.database.sqlite.SQLiteCursor

open class databaserow : Iterable<xojovariant> {
    /**
     * Keyed by lowercase column name. mutableMapOf keeps insertion order, so without a cursor a
     * column's position is the order in which it was first added.
     */
    private val ColumnMap: MutableMap<String, databasecolumn> = mutableMapOf<String, databasecolumn>()
    private val Values: ContentValues = ContentValues()
    private var _cur: SQLiteCursor? = null;
    /**
     * Maps each lowercased cursor column name to the cursor's own spelling, so later name lookups
     * ignore case.
     */
    private val ColumnNameMap: MutableMap<String, String> = mutableMapOf<String, String>()
    private var ColumNameMapInitialized = false

    /**
     * Yields column values by position; the count is read again on every hasNext call, so it
     * follows any columns added while iterating.
     */
    private class _DatabaseRowIterator(data: databaserow) : Iterator<xojovariant> {
        private var index = 0
        private var MyData = data

        override operator fun hasNext(): Boolean {
            var count = 0;
            if (MyData._cur == null) {
                count = MyData.ColumnMap.size
            } else {
                count = MyData._cur!!.columnCount
            }
            return index < (count)   
        }

        override operator fun next() : xojovariant {
            // Position 0 returns the value of columnat(0), and a column whose value is null gives
            // an empty xojovariant.
            val result = (MyData.columnat(xojonumber(index++, get_integertype()))!!.value ?: xojovariant())
            return result;
        }
    }

    constructor(c: Char)
    {
    }

    constructor()
    {
    }
    
    constructor(c: SQLiteCursor) {
            _cur = c
    }
    
     companion object {
    
         @JvmStatic
         fun _DebugInit() {
            // Calling this method creates the companion object,
             // which forces its constructor to be called. Useful
              // when you need to trigger initialization of a class
              // ahead of time.
              val keep = 42
        }
    
         /**
          * Accepts a variant holding a databaserow or a databaserow itself. A NullPointerException
          * during the cast becomes nilobjectexception, and a ClassCastException becomes
          * illegalcastexception.
          */
         fun invoke(tocast: Any?): databaserow {
             if (tocast == null)
             {
                 throw nilobjectexception()
             }
             else
             {
                 try
                 {
                     return when(tocast) {
                         is xojovariant -> tocast.variantvalue as databaserow
                         is databaserow -> tocast
                         else -> throw illegalcastexception()
                     }
                 }
                 catch(npe: NullPointerException)
                 {
                     throw nilobjectexception()
                 }
                 catch(cce: ClassCastException)
                 {
                     throw illegalcastexception()
                 }
             }
         }
    
    }

    // Used for debugging
    fun DebugColumnCount() : Int {
        return columncount().toInt()
    }

    // Used for debugging
    fun DebugColumnNameAt(index: Int) : String {
        return columnat(xojonumber(index, get_integertype()))!!.name.toString()
    }

     // Used for debugging
     fun DebugColumnValueAt(index: Int) : String {
         return columnat(xojonumber(index, get_integertype()))!!.stringvalue.toString()
     }

    @XojoIntrospection(OrigName = "Column", OrigType = "DatabaseColumn")
    open fun column(name: xojostring): databasecolumn? {
        // find the column by name
        // Need to make a local and set the ColumnMap
        var c: databasecolumn?
        val tmp: databasecolumn? = ColumnMap.get(name.lowercase().toString())
        if (tmp == null)
        {
            // Without a cursor, an unknown name makes a new empty column, which is cached below
            // and so raises columncount by one.
            if (_cur == null)
            {
                // create a new one
                c = databasecolumn(name)
            }
            else
            {
                // We may not have the column name yet
                var name_s: String? = name.toString()
                try
                {
                    if (ColumNameMapInitialized){
                        // An unknown name is kept, so the lookup below rejects it.
                        name_s = ColumnNameMap.get(name.lowercase().toString()) ?: name.toString()
                    } else {
                        // Only the first name lookup scans the cursor's names. If one of them
                        // equals the requested name, its spelling is used for the index lookup.
                        for (s in _cur!!.columnNames)
                        {
                            ColumnNameMap.put(s.lowercase() , s)
                            if (xojostring(s) == name) name_s = s
                        }
                        ColumNameMapInitialized = true
                    }

                    // getColumnIndexOrThrow throws IllegalArgumentException for a name the cursor
                    // lacks, and that is rethrown as databaseexception with the same message.
                    val index: Int = _cur!!.getColumnIndexOrThrow(name_s)
                    c = databasecolumn(_cur, index)
                }
                catch (e: IllegalArgumentException)
                {
                    throw databaseexception(e.message)
                }
            }
        }
        else
        {
            c = tmp
        }
        // The cache is written on every path, so asking again for "ID" or "id" returns the same
        // databasecolumn.
        ColumnMap.set(name.lowercase().toString(),c)
        return c
    }

    @XojoIntrospection(OrigName = "Column")
    open fun column(name:xojostring , value:xojovariant?)
    {
        // This writes only to Values, not to ColumnMap, so it changes neither columncount nor what
        // iteration returns.
        AddVariantToContent(name, value!!);
    }
    
    @XojoIntrospection(OrigName = "ColumnAt", OrigType = "DatabaseColumn")
    open fun columnat(index: xojonumber): databasecolumn? {
        // Only need to do something different if _cur is not null
        var c: databasecolumn?
        var name: String
        if (_cur == null)
        {
            try {
                // The index follows ColumnMap's insertion order, and a negative or too-large index
                // turns into outofboundsexception.
                name = ColumnMap.keys.elementAt(index.toInt())
                c = ColumnMap.get(name)!!
            }  
            catch (e: IndexOutOfBoundsException)
            {
                throw outofboundsexception()
            }
        }
        else
        {
            // get the name;
            name = _cur!!.getColumnName(index.toInt())
            // go get a column from the cursor
            // need to generate the key based on the column name
            c = databasecolumn(_cur, index.toInt())
        }
        // Cursor columns are cached under lowercase names as well, which also feeds
        // GetContentValues.
        ColumnMap.set(name.lowercase(), c)

        return c
    }

    @XojoIntrospection(OrigName = "ColumnCount", OrigType = "Integer")
    open fun columncount(): xojonumber {
        if (_cur == null)
        {
            // Without a cursor, this counts only the columns that have been looked up or created
            // so far.
            return xojonumber(ColumnMap.size, get_integertype())
        }
        else
        {
            return xojonumber(_cur!!.columnCount, get_integertype())
        }
    }
     
    open fun lastcolumnindex(): xojonumber {
        // An empty row gives -1.
        return(columncount() - 1)
    }
    
    override operator fun iterator(): Iterator<xojovariant> {
        return _DatabaseRowIterator(this)
    }

    private fun AddVariantToContent(k:xojostring , v:xojovariant)
    {
        // Integers are stored as Long and other numbers as Double, while a datetime is stored as
        // its SQL date-time string. Any other value type is not stored.
        when(val _sealvar = v.VariantValue) {
            is xojostring  -> Values.put(k.toString(), v.stringvalue().toString())
            is Boolean -> Values.put(k.toString(), v.booleanvalue())
            is xojonumber -> if (_sealvar.numType == get_integertype()) Values.put(k.toString(), v.integervalue().toLong()) else Values.put(k.toString(), v.doublevalue().toDouble())
            is datetime -> Values.put(k.toString(), _sealvar.sqldatetime.toString())
        }

    }
    fun GetContentValues(): ContentValues
    {
        // Values is the same object on every call, so puts pile up. Keys added here are lowercase,
        // because ColumnMap keys are lowercase.
        for((k,v) in ColumnMap)
        {
            AddVariantToContent(xojostring(k),v._GetColValue() )
        }
        return Values


    }
}

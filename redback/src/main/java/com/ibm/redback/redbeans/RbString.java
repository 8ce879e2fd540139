package com.ibm.redback.redbeans;

/**
 * All sorts of string manipulation routines
 */
public class RbString {
    /**
     * Set by field(String, int): myCol2 is the end index of the column found and myCol1 is one
     * less than its start. Both are -1 when the column was missing, and myCol1 is also -1 for a
     * first column.
     */
    private int myCol1 = -1;
    private int myCol2 = -1;
    private String myVal;
    
    /** Constructor **/
    public RbString()
    {
        this("");
    }

    /**
     * Null is stored as the empty string; string(String) stores its argument as given.
     */
    public RbString(String str)
    {
        if (str != null)
            myVal =str;
        else
            myVal ="";
    }

    public String toString()
    {
        return myVal;
    }

    public int length()
    {
        return myVal.length();
    }

    /**
     * All mutating methods store their result through this setter.
     */
    public synchronized void string(String newValue) {
        myVal = newValue;
    }

    /**
     * Counts the number of times str2 occurs in this string
     * @param str2 substring to look for
     * @return number of times str2 occurs in RbString
     */
    public int count(String str2)
     {
        return countStr(new String(myVal),str2,false);
    }

    /** 
     * Counts number of times ch occurs in this string
     * @param ch char to count times it occurs in string
     * @return number of times chr occurs in RbString
     */
    public int count(char ch)
    {
        return countStr(new String(myVal),""+ch,false);
    }

    /** 
     * Same as count(String), needed because of static/instance field complications
     * @param str1 string to count occurrences in
     * @param str2 String to count occurrences of
     * @return number of occurrences
     */
    public static int count(String str1, String str2)
    {
        return countStr(str1,str2,false);
    }

     /** 
     * Same as count(char) for static case
     * @param str1 String to count occurrences in
     * @param ch char to count occurrences of
     * @return number of occurrences
     */
    public static int count(String str1, char ch)
    {
        return countStr(str1,""+ch,false);
    }

   /**
      * Counts number of times str2 occurs in str1
      * @param str1 String to count occurrences in
      * @param  str2 String to count occurrences of
      * @param optional Default false, if true one is added to the count when str1 is not empty
     * @return number of occurrences
      */
    protected static int countStr(String str1, String str2, boolean optional)
     {
        // Counts matches without overlap, since the search resumes after each one: "aaaa" holds
        // "aa" twice, not three times.
        int cnt = 0;
        int j, pos = 0, strlen = str1.length(), lenSub = str2.length();

        // An empty str2 occurs nowhere, so it counts 0.
        while (lenSub > 0 && (j = str1.indexOf(str2,pos)) >= 0)
        { cnt++;
          pos = j + lenSub;
          if (pos >= strlen) break;
        }
        // The optional one turns a delimiter count into a field count: "a,b,c" with "," gives 2,
        // or 3 with optional set. An empty str1 gives 0 either way.
        if (optional && strlen >= 1) cnt++;

        return cnt;
     }

     /**
      * Replace all instances of str1 in this string with str2
      * @param str1     Pattern we are searching for
      * @param str2     Pattern whose content will replace str1
      */
    public synchronized void swap(String str1, String str2)
    {
        string(swap(myVal,str1, str2));
    }

    /**
      * Replace all instances of str2 in str1 with str3
      * @param str1 string whose substrings we are looking to replace
      * @param str2 Pattern we are searching for
      * @param str3   Pattern whose content will replace str2
      */
    public static String swap(String str1, String str2, String str3)
    {
        int i, pos = 0, strlen = str1.length();
        int strlen2 = str2.length(), strlen3=str3.length();
        String str;

        // Optimize some special cases
        if (strlen2 < 1)
        {
            // An empty search pattern is never looked for: the result is str1, or str3 when str1
            // is empty as well.
            if (strlen < 1) return str3;  // str1 was empty, str3 is what to return
            return str1;
        }

        // One character for one character: String.replace gives the same result as the loop
        // without rebuilding the string for each match.
        if (strlen2 == 1 && strlen3 == 1)  return str1.replace(str2.charAt(0),str3.charAt(0));

        // Otherwise do the search/replace
        while ((pos = str1.indexOf(str2, pos)) >= 0)
         {
            str = str1.substring(0, pos);          // Stuff up to instance of str2
            str += str3;                           // Add str3 instead of str2
            str += str1.substring(pos + strlen2, strlen);  // add stuff after str2
            str1 = str;
            strlen = str1.length();		   // Get new length
            // Searching resumes after the inserted text, so a replacement that contains the
            // pattern is not matched again: swap("ab", "a", "aa") gives "aab" and stops.
            pos += strlen3;				   // skip past the inserted str3
            if (pos >= strlen) break;          // If next search is off end of string
         }

        return str1;
    }

    /**
     *  Checks if string matches expression.  Use:
     *
     * "0A"   A count of 0 matches any number of characters of the class that follows
     * "'string'"    If substring in RstrString does not match "string", return FALSE
     * '"string"'    If substring in RstrString does not match "string", return FALSE
     * "#"    Match any single character in the RstrString at this position
     * "1A"   This means 1 alpha "[A-Za-z]" is matched in the RstrString at that position.
     *      If there are fewer than 1 alphas at that position return FALSE
     * "1N"   Like above, but for numbers: "[0-9]"
     * "2X"     Match exactly two characters (any class) at this position in RstrString
     * "1X"     Match exactly one characters (any class) at this position in RstrString
     * Any other character must equal the character at this position in RstrString
     *
     * EG: you can do something like the following to verify dates in the form mm/dd/yyyy and up to the time.
     * <snip>
     *    rs = "12/11/2003"
     *    if (rs.matches("2N#2N#4N")) or whatever is appropriate
     *
     * If you want to match the time as well use
     *   "2N#2N#4N#2N#2N#2N" etc.
     * </snip>
     *
     * @param rMask mask to check this RbString against
     * @return false if no match found and this return.  True if match was found and this returns
     */
    public boolean matches(String rMask)
    {
        return matches(new String(myVal),rMask);
    }

    /**
     * Same as matches(mask) function, but for static usage
     * @param str String we are looking for a match in
     * @param mask pattern we are looking for in str
     * @return false if no match found and this returns.  True if match was found and this returns true
     */
    public static boolean matches(String str, String mask)
    {
         // The mask is read left to right. A run of digits is a count for the class letter after
         // it, and a class takes at most that many characters, so "2N" against "123" takes "12"
         // and leaves "3" for the rest of the mask.
         String nums = "0123456789";

         char c, c2;

         int strlen = str.length();
         int mask_len = mask.length();

         int n, nstr, k, npat=0;

         nstr =0;
         npat=0;

          while (npat < mask_len)
          {
              c = mask.charAt(npat);

              if (nums.indexOf(c) >= 0)         // no of times for this mask
              {
                  k=npat;
                  while ( ++npat < mask_len && nums.indexOf(mask.charAt(npat)) >= 0);
                  n = Integer.parseInt(mask.substring(k,npat));
                  // -1 never reaches 0 through the decrements in the class loops, so they run
                  // until a mismatch or the end of str, and the n > 0 test after the switch
                  // accepts any number of matches, including none.
                  if (n == 0) n--;                             // 0 means no limit

                  if (nstr == strlen)                          // end of str
                  {                                            // count mask chars
                      // At the end of str only a count of 0 can still match, with zero characters;
                      // "1A" fails there.
                      if (n > 0) return false;
                      npat++;                                  // skip the control char
                      continue;                                // end of mask check next
                  }

                  switch (c = mask.charAt(npat))     // this is the control char for column
                  {
                      case 'A':           // Alpha
                           // Stopping early at a non-letter or the end of str leaves n above 0,
                           // which fails the mask; "3A" against "ab" does not match.
                           while (n != 0)
                           {
                               c2 = str.charAt(nstr);
                               if ( (c2 < 'A' || c2 > 'Z') && (c2 < 'a' || c2 > 'z')) break;
                               n--;
                               if (++nstr == strlen) break;
                           }
                           break;
                      case 'N':          // Numeric
                           while (n != 0)
                           {
                               if (nums.indexOf(str.charAt(nstr)) < 0) break;
                               n--;
                               if (++nstr == strlen) break;
                           }
                           break;
                      case 'X':          // Any Character's fine.
                           while (n != 0)
                           {
                               n--;
                               if (++nstr == strlen) break;
                           }
                           break;
                      default:
                           return false;
                  }  // end of switch

              }
              else
              {
                  switch (c)
                  {
                      case '"':
                      case '\'':
                          npat++;
                          // n becomes the index of the next quote of the same kind; a mask without
                          // that closing quote never matches.
                          n = mask.indexOf(c, npat);
                          if (n < 0) return false;
                          // Now the length of the quoted literal. A mismatch or running out of str
                          // leaves it above 0, and the mask fails.
                          n -= npat;
                          while (n != 0)
                          {
                              if (nstr == strlen || mask.charAt(npat)!=str.charAt(nstr)) break;
                              npat++;
                              n--;
                              if (++nstr == strlen) break;
                          }
                          break;

                      case '#':        // matches anything
                              if (nstr == strlen) return false;
                              nstr++;
                              n=0;
                          break;

                      default:
                          if (nstr == strlen || c != str.charAt(nstr)) return false;
                          nstr++;
                          n=0;

                  }
              }
              if (n > 0) return false;          // test if method was successful
              npat++;                           // move past the control char, closing quote or literal
          }  // end of while loop


          // Both must be used up, so characters left in str after the mask fail: "2N" against
          // "123" does not match.
          return (nstr == strlen && npat == mask_len);

       }


    /**
     * Changes all occurrences of each character in str2 with corresponding character in str3,
     * characters in str2 without a counterpart in str3 are removed
     *
     * @param str2 Character Chrs to Replace (can be a string)
     * @param str3 Character Chrs to Replace with (must be a string even if only one)
     */
    public synchronized void convert(String str2, String str3)
    {
        string(convert(myVal,str2,str3));
    }

    /**
     * Changes all occurrences of each character in str2 with corresponding character in str3,
     * in str1; characters in str2 without a counterpart in str3 are removed
     *
     * @param str1 string to replace chars in
     * @param str2 Character Chrs to Replace (can be a string)
     * @param str3 Character Chrs to Replace with (must be a string even if only one)
     */
    public static String convert(String str1, String str2, String str3)
    {
        int i, k;
        char c;
        int strlen2 = str2.length(), strlen3=str3.length();

        if (strlen2 < 1) return str1;

        // Each character of str1 is mapped once, by its position in str2, so convert("ab", "ab",
        // "bc") gives "bc".
        StringBuffer ret = new StringBuffer(str1.length());
        for (i = 0; i < str1.length(); i++)
         {
            c = str1.charAt(i);

            // Characters of str2 beyond the length of str3 are removed: convert("a-b", "-", "")
            // gives "ab".
            if ((k = str2.indexOf(c)) < 0) ret.append(c);
            else if (k < strlen3) ret.append(str3.charAt(k));
         }

        return ret.toString();
    }

    /**
      * Removes all occurrences of chr from t1.
      * @param t1  String to remove chr from
      * @param chr char to strip out of t1
      * @return t1 with every chr removed
      */
    private static String stripChr(String t1, char chr)
    {
        int j, pos = 0, strlen = t1.length();
        StringBuffer ret;

        // An empty string, or one without chr, is returned as it was passed in.
        if (strlen < 1) return t1;

        pos = t1.indexOf(chr);
        if (pos < 0) return t1;

        ret= new StringBuffer(strlen);   // make initial length same as string we are checking

        j = 0;
        // Each pass copies the text before a chr and skips it along with any directly following
        // chr. The search restarts at index 1 or later, so the > 0 test ends the loop only when no
        // chr is left.
        do {
              ret.append(t1.substring(j,pos)); // moves from last instance of chr to next instance of chr
              j = pos + 1;
              while (j < strlen && t1.charAt(j) == chr ) j++; // skip over sequential chars
              pos = j;
        } while ((pos = t1.indexOf(chr,pos)) > 0);

        // pos is -1 after the loop and strlen at least 1, so the text after the last chr, possibly
        // empty, is always appended: stripChr("a--b", '-') gives "ab".
        if ((strlen - pos) > 1) ret.append(t1.substring(j,strlen)); // add the tail end to string
        return(ret.toString());
    }

    /**
      * Return True if string is a number, false if not a number
      * @return true if this string parses as a Double
      */
    public boolean num()
     {
       return num(new String(myVal));
     }

     /** 
      * Static version of num() method
      * @param str1  String to check if its a number
      * @return true if str1 is a number, otherwise false
      */
     public static boolean num(String str1)
     {
       try {
           // Anything Double.valueOf accepts counts, including "NaN", "Infinity", exponent forms
           // and surrounding whitespace. Null and "" give false, as every exception is caught.
           Double.valueOf(str1);
       }
       catch (Exception e)
       {
           return false;
       }
       return true;
     }

    /**
     * Returns true if ALL characters in a RbString are alpha, false if any character is not alpha or str len is 0
     * @return true if all characters are alpha
     */
    public boolean alpha()
     {
        return alpha(new String(myVal));
     }

    /**
     * Static version of alpha()
     * @param str1
     * @return true if str1 is not empty and all its characters are alpha, otherwise false
     */
    public static boolean alpha(String str1)
    {
        int i,c, strlen = str1.length();

        boolean ret =strlen>0;

        if (strlen < 1) return false;

        i=0;
        while (i < strlen && ret)
        {
            c=str1.charAt(i);
            // Only ASCII letters count; accented and other non-ASCII letters make the result
            // false.
            ret =  (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
            i++;
        }

        return ret;
    }

    /**
     * Same as trim(String, char) but performs it on this String and stores the trimmed string
     * @param chr to trim from both ends of RbString, runs inside are reduced to one
     */
    public synchronized void trim(char chr)
    {
        string(trim(myVal,chr,'R'));
    }

    /**
     * Same as trim(String, char, char) but performs it on this String and stores the trimmed string
     * @param chr chr to trim from RbString
     * @param trimType 'L', 'T', 'A' or 'R', see trim(String, char, char)
     */
    public synchronized void trim(char chr, char trimType)
    {
        string(trim(myVal,chr,trimType));
    }


    /**
     * Static version of trim(String, char, char) method using option 'R'
     * @param str1
     * @param chr
     */
    public static String trim(String str1, char chr)
    {
        return trim(str1, chr, 'R');
    }

    /**
     * Static version of trim method
     * @param str1 string to trim
     * @param chr  chr to strip out of string
     * @param option 'L' trims leading chr, 'T' trims trailing chr, 'A' removes every chr,
     *        anything else trims both ends and reduces each inner run of chr to one
     * @return the trimmed string
     */
    public static String trim(String str1, char chr, char option)
    {
        int strlen = str1.length(), i= 0, j = strlen;

        // 'A' removes every chr, inner ones included, and skips the end trimming and run
        // reduction.
        if (option == 'A') return stripChr(str1,chr);

        if (option != 'T')        // if not trim tail get i to 1st instance of chr not in str
        {
            while (i < strlen && str1.charAt(i) == chr) i++;
        }

        if (option != 'L')
        {
            while (j > i && str1.charAt(j-1) == chr) j--;
        }

        if (i > 0 || j < strlen)
        {
            if (j-i < 1) return "";
            str1 = str1.substring(i,j);
        }

        // If the only option was trim ends don't bother checking middles
        if (option == 'L' || option == 'T') return str1;

        // Only options other than 'L', 'T' and 'A' reach here; a string with no chr left is
        // returned as it is.
        i = str1.indexOf(chr);
        if (i < 0) return str1;

        StringBuffer ret = new StringBuffer(j); // Size initially as string length

        // str1 is trimmed at this point. It may contain a sequential occurance of chr
        // process from left to right
        strlen = str1.length();     // strLen may have been modified from trimming from right left
        j = 0;
        // Each pass keeps one chr of a run and skips the rest, so "a   b" with ' ' becomes "a b".
        // The search restarts at index 1 or later, so the > 0 test ends the loop only when no chr
        // is left.
        do {
               ret.append(str1.substring(j,++i)); // from last j up to and including the next instance
               while (i < strlen && str1.charAt(i) == chr) i++;  // Skip over the sequential instances
               j=i;
            } while ((i = str1.indexOf(chr,i)) > 0);

       // i is -1 after the loop, so the text after the last run, possibly empty, is always
       // appended.
       if ((strlen - i) > 1) ret.append(str1.substring(j,strlen));  // Add the tail
       return(ret.toString());
    }

   /**
    * Static version of field method - works on two columns
    * (not instance) version
    * @param inStr input to seperate into columns
    * @param delim column seperator
    * @param col column to return
    * @return the requested column, or "" if there is none
    */
    public static String field(String inStr, char delim, int col) {
        return field(inStr,""+delim, col);
    }

    /**
    * Static version of field method - works on two columns
    * (not instance) version
    * @param inStr input string to seperate into columns
    * @param string String used to seperate columns
    * @param col column number to return
    * @return return the string in the input chunking
    */
    public static String field(String inStr, String string, int col)
    {
        int [] pos;

        pos =fieldStr(inStr,string,col);
        if (pos[0] < 0) return "";
        return inStr.substring(pos[0],pos[1]);
    }

    /**
     * This method is similar to Cobol unstring by 1 field.
     * It accepts a string, delimited by chr, then returns the information between chr[column-1] and chr[column]
     * For example, field('one,two,three,four,five', 3, ',') would return "three".
     * @param chr Character used to separate into columns
     * @param col  Column to return
     * @return Information between chr[column-1] and chr[column]
     */
    public String field(char chr, int col)   
    {
        return field(""+chr,col);
    }

    /**
     * Delim is the string used to chunk source,col1 and col2 are the begin and end positions of the chunk
     * field source into chunks seperated by the string delim and return the chunk that occurs in column col1
     * allows setting myCol1, myCol2
     * @param delim String to be used as delimiter to chunk the input
     * @param col Column number to be returned
     * @return the requested column, or "" if there is none
     */
     public String field(String delim, int col)
    {
        // Working on the local source keeps the bounds and the substring on the same string even
        // if string(String) runs meanwhile; the bounds are stored together under the lock.
        String source= new String(myVal);

        int [] rets = fieldStr(source,delim,col);

        synchronized (this)
        {
            myCol1= rets[0];
            myCol2 = rets[1];

            if (myCol1 < 0) return "";

            // col1() reports one less than the start: in "one,two" column 2 starts at 4, so col1()
            // is 3 and col2() is 7. For column 1 col1() is -1 as when not found; col2() is -1 only
            // when not found.
            myCol1--;

            return source.substring(myCol1 + 1, myCol2);
        }

    }

    /** Returns column 1 last time field was called **/
    public int col1()
    {
        return myCol1;
    }

    /** return column2 last time field was called **/
    public int col2()
    {
        return myCol2;
    }

    /** Helper method for field: returns {start, end} of column col in source, or {-1, -1} if there is none **/
    private static int [] fieldStr(String source, String delim, int col)
    {
        // Columns are 1-based and a col of 1 or less gives the first. fieldStr("one,two,three",
        // ",", 3) skips two delimiters to start 8 and ends at 13, giving "three". Fewer columns
        // than col give {-1, -1}.
        int start = 0;
        int end = -1;
        int [] rets ={-1,-1};

        int strlen = source.length();
        int cnttoken = delim.length();

        while (--col > 0 && (start = source.indexOf(delim,start)) >= 0) start += cnttoken;
        if (start >= 0)
        {
            // column ends at the next delimiter or the end of the string
            if ((end = source.indexOf(delim,start)) < 0) end = strlen;
            rets[0]=start;
            rets[1]=end;
        }

        return rets;
    }


    /**
     * Wraps this string into pieces of at most size characters, breaking at the last space
     * in each piece, and joins the pieces with sep.
     *
     * @param  size	maximum size of each piece.
     * @param sep	character placed between the pieces.
    */
    synchronized public void fold(int size, char sep)
    {
        string(fold(myVal,size,sep));
    }

    /**
     * Static version of fold method
     *
     * Wraps the string into pieces of at most size characters, breaking at the last space
     * in each piece, and joins the pieces with sep.
     *
     * @param effect	string to split into pieces.
     * @param  size	maximum size of each piece.
     * @param sep	character placed between the pieces.
     * @return	the pieces joined by sep, or "" if effect is empty or size is less than 1.
    */
    public static String fold(String effect, int size, char sep)
    {
        int i, i1, i2, last, len = effect.length();
        StringBuffer ret= new StringBuffer();

        // A size below 1 would give empty pieces that never advance i, so "" is returned instead.
        if (len < 1 || size < 1) return "";

        String tmp;

        for (i = 0; i < len; )
        {
            if (i > 0) ret.append(sep); // Add separator
            i1 = i; i2 = i + size;                           // set indexes
            if (i2 > len) i2 = len;                          // don't go past end of string
            tmp = new String(effect.substring(i1, i2 < len ? i2 + 1 : i2));  // the piece and the char after it

            // While the rest does not fit, the piece is cut before its last space (a space just
            // after a full piece counts), which is dropped, and the next one starts after it:
            // fold("aaa bbb ccc", 5, '|') gives "aaa|bbb|ccc". A piece without a space is cut at size.
            if (i2 < len && (last = tmp.lastIndexOf(' ')) >= 0)
            {
               ret.append(tmp.substring(0, last));
               i += last + 1;
            }
            else
            {
                ret.append(tmp.substring(0, i2 - i1));
                i = i2;
            }
        }

        return ret.toString();
    }
}

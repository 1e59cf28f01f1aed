/*
 * Stores values in a tree addressed by sequences of names. Each branch holds a name, an optional
 * value and an ordered list of child branches, matched to a name with equals. addBranch, getValue
 * and getChildren each take the first qualifier, find the child with that name, and recurse on
 * TWGTree.dropFirstName of the qualifiers. print keeps indentation depth in a static counter
 * shared by every instance.
 */
package com.syrerio.twg.libs;

import java.util.Vector;

/**
 * 
 * This class implements a 'Branch' for a TWGTree.  A TWGTreeBranch
 * may have an associated value, it may have subBranches, or it 
 * may have both.
 *  
 *
 */
public class TWGTreeBranch
{
  private Vector branches = null;
  private Object name = null;
  private Object value = null;
  /**
   * Shared by all branches, not just one tree: print raises it before printing children and lowers
   * it afterwards, so it tracks depth during a single print call.
   */
  private static int level = 1;
  

  public TWGTreeBranch(Object name)
  {
    super();
    branches = new Vector();
    this.name = name;
  }
  
  public Object getName()
  {
    return this.name;
  }

  public Object getValue()
  {
    return this.value;
  }
  
  private void setValue(Object value)
  {
    this.value = value;
  }
  
  public int getNumBranches()
  {
    return this.branches.size();
  }

  /**
   * A null qualifiers array stores the value on this branch, replacing any earlier one. Returns
   * true if any new branch was created anywhere along the path.
   */
  public boolean addBranch(Object [] qualifiers, Object value)
  {
    boolean added = false;
    if(qualifiers == null)
    {
      setValue(value);
    }
    else
    {
      boolean found = false;
      Object qualifier = qualifiers[0];
      TWGTreeBranch tn = null;
      
      if (!branches.isEmpty())
      {
        int numBranches = getNumBranches();
        
        // Stops at the first child whose name equals the qualifier. Names stay unique per level
        // because a child is only appended when no match is found.
        for(int i = 0; i < numBranches && !found; i++)
        {
          tn = (TWGTreeBranch) branches.elementAt(i);
          if(tn != null)
          {
            Object name = tn.getName();
            if (name != null)
            {
              if(name.equals(qualifier))
              {
                found = true;
              }
            }
          }
        }
      }
      
      if(!found)
      {
        tn = new TWGTreeBranch(qualifier);         
        branches.addElement(tn);
        added = true;
      }
      
      Object [] subQualifiers = TWGTree.dropFirstName(qualifiers);
      if(tn != null)
      {
        // The recursive call comes first so the value is always stored, even when added is already
        // true. Example: with path {a,b} where a exists and b does not, this level gives false and
        // the call into a returns true.
        added = tn.addBranch(subQualifiers, value) || added;
      }
    }
    return added;
  }
    
  public Object getValue(Object [] qualifiers)
  {
    return(getValue(qualifiers, false));
  }
    
  /**
   * With best set, a null result from deeper down is replaced by this branch's value. The effect
   * is the deepest non-null value along the matched prefix: with a(1) and child b holding no
   * value, {a,b,c} yields 1.
   */
  public Object getValue(Object [] qualifiers, boolean best)
  {
    Object value = null;
    if(qualifiers == null || qualifiers.length == 0)
    {
      value = this.value;
    }
    else
    {
      Object qualifier = qualifiers[0];
      
      if (!branches.isEmpty())
      {
        TWGTreeBranch tn = null;
        TWGTreeBranch branch = null;
        int numBranches = getNumBranches();
        
        for(int i = 0; i < numBranches && branch == null; i++)
        {
          tn = (TWGTreeBranch) branches.elementAt(i);
          if(tn != null)
          {
            Object name = tn.getName();
            if (name != null)
            {
              if(name.equals(qualifier))
              {
                branch = tn;
              }
            }
          }
        }
       
        if(branch != null)
        {
          value = branch.getValue(TWGTree.dropFirstName(qualifiers), best);
        }
      }
      if ((value == null) && best)
	value = this.value;
    }    
    return value;
  }

  /**
   * A null argument yields the names of the direct children. A path that matches nothing yields
   * null rather than an empty array.
   */
  public Object[] getChildren(Object [] qualifiers)
  {
    if(qualifiers == null)
    {
      int numBranches = getNumBranches();
      Object [] children = new Object[numBranches];
      TWGTreeBranch tn = null;
    
      for(int i = 0; i < numBranches; i++)
      {
        tn = (TWGTreeBranch) branches.elementAt(i);
        if(tn != null)
        {
          children[i] = tn.getName();
        }
      }
      return children;
    }
    else
    {
      Object qualifier = qualifiers[0];
      boolean found = false;
      
      if (!branches.isEmpty())
      {
        TWGTreeBranch tn = null;
        int numBranches = getNumBranches();
        
        for(int i = 0; i < numBranches && !found; i++)
        {
          tn = (TWGTreeBranch) branches.elementAt(i);
          if(tn != null)
          {
            // Unlike the other lookups, this check does not skip children whose name is null.
            if(tn.getName().equals(qualifier))
            {
              found = true;
              return(tn.getChildren(TWGTree.dropFirstName(qualifiers)));
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Prints this branch and its sub-branches, indented by depth.
   */
  public void print()
  {
    // Adds one tab for each level above the first, so the top branch is not indented.
    for(int j = 1; j < level; j++)
      System.out.print("\t");
    level++;
    Object o = getValue();
    System.out.println(getName().toString() + "(" + 
		       (o != null ? o.toString() : "null") + ")");
    int numBranches = getNumBranches();
    TWGTreeBranch tn = null;
    for(int i = 0; i < numBranches; i++)
    {
      tn = (TWGTreeBranch) branches.elementAt(i);
      if(tn != null)
      {
        tn.print();
      }
    }
    level--;
  }

  /**
   * Prints the dotted path of every leaf below this branch.
   */
  public void printLeafNames(String parent)
  {
    String extParent;
    // The top branch uses its bare name, and descendants are joined with dots: a parent path of
    // "a" and a name of b gives "a.b".
    if (parent == null)
      extParent = getName().toString();
    else
      extParent = parent + "." + getName().toString();
    int numBranches = getNumBranches();
    // Any branch without children counts as a leaf here, whether or not it holds a value.
    if(numBranches == 0)
    {
      System.out.println(extParent);
    }
    else
    {
      TWGTreeBranch tb;
      for (int i=0; i<numBranches; i++)
      {
	tb = (TWGTreeBranch)branches.elementAt(i);
	if (tb != null)
	  tb.printLeafNames(extParent);
      }
    }
  }
}

package com.syrerio.twg.libs.zipfile;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
<p>
A FileTree represents the directory tree associated with
a root pathname.
</p>
*/

public class FileTree {
  private File root;
  /**
   * Holds child FileTree objects. files holds File objects. Both are filled only by the
   * constructors and addFile().
   */
  private Vector subdirectories = new Vector();
  private Vector files = new Vector();

  /**
  Creates a file tree structure based on the filesystem contents
  found at the given root.  If the file found at the root is
  null or if it does not exist on the filesystem, then this
  constructor simply returns.
  */
  public FileTree(String rootPath) {
    this(new File(rootPath));
  }
  
  /**
  Creates a flat file tree with just the given list of files
  under the given root.
  */
  public FileTree(String rootPath, Vector filesToAdd) {
    // Flat mode: subdirectories stays empty and entries are not checked for existence. Only
    // existing directories are skipped.
    root = new File(rootPath);
    for (int i=0; i<filesToAdd.size(); i++) {
      File f = new File(rootPath, (String)filesToAdd.elementAt(i));
      if (!f.isDirectory()) {
        files.addElement(f);
      }
    }
  }
  
  /**
  Creates a file tree structure found at and below
  the given root File.  If the root is null, or if it
  does not exist on the filesystem, then this constructor
  simply returns.
  */
  public FileTree(File r) {
    // A missing root is kept as given and yields empty lists. A null root makes addFile() and
    // deleteTree() throw NullPointerException.
    root = r;
    if (r != null) {
      if (r.isDirectory()) {
        // if root is a directory, then create a field for each of the
        // files and subdirectories found in the directory.  If the directory
        // is an empty directory, this is the recursive base case.
        
        // For each file or subdirectory found, add it to the proper list
        // of subdirectories and files.  For subdirectories, this will be
        // a recursive add of the subdirectory.
        String[] list = r.list();
        if (list != null) { // do nothing if there is nothing in "list"
          for (int i=0; i<list.length; i++) {
            File fp = new File(r, list[i]);
            if (fp.isDirectory()) {
              // Recursion goes one level per nested directory.
              subdirectories.addElement(new FileTree(fp));
            } else {
              files.addElement(fp);
            }
          }
        }
      } else if (r.isFile()) {
        // if the root is a file, then set the root to be the parent of
        // the directory containing this file, and add that directory
        // to the files list.
        
        String path = r.getParent();
        if ( path==null ) {
          path = ".";
        }
        // For example, "a/b/c.txt" yields files = [directory "a/b"] and root "a". A bare "c.txt"
        // yields files = ["."] and root "".
        File f = new File(path);
        String parent = f.getParent();
        if ( parent==null ) {
          parent = new String("");
        }
        root = new File(parent);
        files.addElement(f);
      }
    }
  }
  
  /**
  Return a list of all the files in the tree as paths.
  */
  public Vector getAllFileNamesVector() {
    Vector v = new Vector();
    pGetAllFileNames(v);
    return v;
  }
  
  public String[] getAllFileNames() {
    return(getAllFileNames(0));
  }
  
  /**
  Return a list of all the file paths in the tree
  minus the specified offset.
  */
  public String[] getAllFileNames(int offset) {
    Vector v = new Vector();
    pGetAllFileNames(v);
    String[] s = new String[v.size()];
    for (int i=0; i<v.size(); i++) {
      // offset counts characters removed from the front of every path. For example, root "dir"
      // with offset 4 turns "dir/x" into "x". An offset longer than any path throws
      // StringIndexOutOfBoundsException.
      s[i] = ((String)v.elementAt(i)).substring(offset);
    }
    return s;
  }
  
  /**
  Return a list of all the files in the tree by adding them
  to the Vector of strings specified.
  */
  private void pGetAllFileNames(Vector v) {
    // Output order is this level's files, then each subdirectory depth-first, in the order list()
    // returned.
    for (int i=0; i<files.size(); i++) {
      v.addElement(((File)files.elementAt(i)).getPath());
    }
    for (int i=0; i<subdirectories.size(); i++) {
      ((FileTree)subdirectories.elementAt(i)).pGetAllFileNames(v);
    }
  }
  
  /**
  Return a list of all the files in the tree as names
  without their paths.
  */
  public String[] getAllFileNamesNoPath() {
    Vector v = new Vector();
    pGetAllFileNamesNoPath(v);
    String[] s = new String[v.size()];
    for (int i=0; i<v.size(); i++) {
      s[i] = ((String)v.elementAt(i));
    }
    return s;
  }
  
  /**
  Return a list of all the file names in the tree by adding them
  to the Vector of strings specified.
  */
  private void pGetAllFileNamesNoPath(Vector v) {
    // Names from different directories may repeat.
    for (int i=0; i<files.size(); i++) {
      v.addElement(((File)files.elementAt(i)).getName());
    }
    for (int i=0; i<subdirectories.size(); i++) {
      ((FileTree)subdirectories.elementAt(i)).pGetAllFileNamesNoPath(v);
    }
  }
  
  /**
  Return a list of the actual file object in the tree.
  */
  public Vector getAllFiles() {
    Vector v = new Vector();
    pGetAllFiles(v);
    return v;
  }
  
  /**
  Return a list of the actual file object in the tree by adding
  the objects to a Vector.
  */
  private void pGetAllFiles(Vector v) {
    for (int i=0; i<files.size(); i++) {
      // These are the same File objects the tree holds, not new ones.
      v.addElement(files.elementAt(i));
    }
    for (int i=0; i<subdirectories.size(); i++) {
      ((FileTree)subdirectories.elementAt(i)).pGetAllFiles(v);
    }
  }
  

  /** 
  Add another file to the file tree from the root.
  This is an extra feature of the file tree where it can
  be used as a flat list
  */
  public void addFile(String filename) {
    // The name is resolved against the root. The file need not exist, but an existing directory is
    // ignored.
    File f = new File(root.getPath(), filename);
    if (!f.isDirectory()) {
      files.addElement(f);
    }
  }
  
  /**
  Get the root File.
  */
  public File getRoot() {
    return root;
  }
  
  /**
  Delete the tree and all associated files, proceeding
  from the leaves to its root.
  */
  public void deleteTree() {
    // Children go first because File.delete() fails on a directory that still has entries.
    for (int i=0; i<subdirectories.size(); i++) {
      ((FileTree)subdirectories.elementAt(i)).deleteTree();
    }
    for (int i=0; i<files.size(); i++) {
      File f = (File)files.elementAt(i);
      f.delete();
    }
    root.delete();
  }
  
  /**
  Delete the tree and all associated files, proceeding
  from the leaves to its root.
  
  This method is a specialization of the <b>deleteTree()</b>
  method and provides for throwing an indication of the file
  that was not deleted.
  
  If you want to ignore return values from Java's <b>delete()</b> call,
  then use <b>deleteTree()</b> instead.
  */
  public boolean deleteTree(boolean throwException) throws IOException{
    boolean brc = true;
    for (int i=0; i<subdirectories.size(); i++) {
      // The recursive call sits left of "&&" so every subtree is still attempted after an earlier
      // failure.
      brc = ((FileTree)subdirectories.elementAt(i)).deleteTree(throwException) && brc;
    }
    for (int i=0; i<files.size(); i++) {
      File f = (File)files.elementAt(i);
      brc = f.delete() && brc;
      // With throwException, the first failed delete throws, and files after it in this list are
      // left in place.
      if ( !brc && throwException ) {
        throw new IOException("FileTree.deleteTree: failed to delete filename="+f.getPath());
      }
    }
    // The directory's own delete result is not counted, so a directory left behind can still
    // return true.
    root.delete();
    return brc;
  }
  
  
  ///////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////
  
  /**
  A simple method to list a found directory.
  */
  public static void main(String[] args) {
    if (args.length != 1) {
      System.out.println("Expecting a single parameter that is a directory name.");
    } else {
      FileTree ft = new FileTree(args[0]);
      Vector v = ft.getAllFileNamesVector();
      Enumeration e = v.elements();
      while (e.hasMoreElements()) {
        System.out.println(e.nextElement());
      }
      System.out.println(""+v.size()+" files found.");
    }
  }
}

/*
 * Saves and reloads user tags through mawler-tags.ini in the working directory, a text file with a
 * [tag] line for each tag followed by one machine name per line. saveTags writes this file from
 * the 'tag' index of DataAccess. loadTags reads it back, adds each tag to the named machines and
 * returns a map from tag to machines. Both print I/O errors instead of throwing them.
 */
package ca.renronor.maws.parser;

import ca.renronor.mame.model.Machine;
import ca.renronor.maws.DataAccess;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserTags
{
  private static final String TAGS_FILENAME = "mawler-tags.ini";
  
  public static void saveTags()
  {
    // save in mawler-tags.ini
    try {
      long startTime = System.currentTimeMillis();
      
      File file = new File( TAGS_FILENAME );
      BufferedWriter output = new BufferedWriter( new FileWriter( file ) );
      // The index maps each tag key to its machines by name; tags and machines are written in
      // HashMap iteration order, so the file is not sorted.
      HashMap<Object, HashMap<String, Machine>> tags = DataAccess.getIndices().get( "tag" );
      for ( Map.Entry<Object, HashMap<String, Machine>> entry : tags.entrySet() ) {
        String tagName = entry.getKey().toString();
        output.write( "[" + tagName + "]" );
        output.newLine();
        System.out.println( "Tag: " + tagName + ", # machines=" + entry.getValue().size() );
        for ( Machine machine : entry.getValue().values() ) {
          output.write( machine.getName() );
          output.newLine();
        }
      }
      output.close();
      
      long endTime = System.currentTimeMillis();

      // feedback
      System.out.println( "Saved tags in " + ( endTime - startTime ) + "ms" );
    } catch ( IOException ex ) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Returns null when the file is missing or reading fails, and an empty map for an empty file.
   */
  public static HashMap<Object, List<Machine>> loadTags() 
  {
    HashMap<Object, List<Machine>> result = new HashMap<Object, List<Machine>>();
    try {
      File file = new File( TAGS_FILENAME );
      if ( !file.exists() ) {
        System.out.println( "No user defined tags file was found" );
        return null;
      }
      BufferedReader input = new BufferedReader( new FileReader( file ) );

      String tag = null;
      List<Machine> machines = null;
      String line = null;
      while ( ( line = input.readLine() ) != null ) {
        if ( line.startsWith( "[" ) && line.lastIndexOf( ']' ) > 0 ) {
          // start of a new section
          machines = new ArrayList<Machine>();
          // The tag is the text between the first character and the last ']'; a repeated header
          // replaces the earlier list in the result, although the machines already read under it
          // keep the tag.
          tag = line.substring( 1, line.lastIndexOf( ']' ) );
          result.put( tag, machines );
          continue;
        } else {
          // machine shortname inside current section
          if ( machines == null ) {
            System.err.println( "No tag name defined prior to first machine in user-defined tags file." );
            continue;
          }
          // Lines are looked up as written, without trimming; unknown names are reported and left
          // out of both the tag and the list.
          Machine machine = DataAccess.da.getMachine( line );
          if ( machine == null ) {
            System.err.println( "Tag '" + tag + "' refers to machine '" + line + " which cannot be found in" + "internal database" ); 
            continue;
          }
          machine.addTag( tag );
          machines.add( machine );
        }
      }
      input.close();
      return result;
    } catch ( IOException ex ) {
      ex.printStackTrace();
    }
    return null;
  }
}

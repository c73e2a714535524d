/*
 * Reads a dollar-tagged text file of per-machine records and stores each record's text on the
 * machines it names. A record is a $key=names line, then a $bio, $mame or optional $drv header,
 * then text lines, then $end. parse tracks this with the done flag, holding the names in games and
 * the text in blurb until $end hands them out. bio text becomes a machine's history, and text from
 * the other kept sections becomes its info.
 */
package ca.renronor.maws.parser;

import ca.renronor.mame.model.Machine;
import ca.renronor.maws.ConfigHelper;
import ca.renronor.maws.DataAccess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class History
{
  public static void parseHistoryDat( String filename ) throws IOException
  {
    File file = new File( filename );
    if ( !file.exists() ) {
      System.err.println( "File not found: " + filename );
      return;
    }

    long startTime = System.currentTimeMillis();
    
    int count = parse( file );

    long endTime = System.currentTimeMillis();
    
    // feedback
    System.out.format( "%s: Loaded info for %d games in %f seconds.\n", filename, count, ( endTime - startTime ) / 1000.0 );
  }

  private static int parse( File historyFile ) throws IOException
  {
    int count = 0;
    // With loadUnknowns set, any $key= line supplies names, not only $info; the flag is also
    // passed to every getMachine call.
    boolean loadUnknowns = ConfigHelper.loadUnknowns();
    boolean loadDriverInfo = ConfigHelper.loadDriverInfo();
    
    BufferedReader rdr = new BufferedReader( new FileReader( historyFile ) );
    String[] games = null;
    StringBuilder blurb = null;
    boolean blurbInfo = false;
    String section = null;
    
    // $ headers are read only while done is true, so it starts true: the first record after the
    // header comments is read like the rest.
    boolean done = true;
    // done is false, and blurb is set, only from a kept section header until its $end.
    for ( String line; ( line = rdr.readLine() ) != null; ) {
      if ( !done && line.trim().equals( "$end" ) ) {
        if ( blurb == null ) {
          if ( games != null ) {
            System.err.println( "No blurb for: " + String.join( ",", games ) );
          }
        } else if ( games != null ) {
          // Each listed name gets the same text, e.g. $info=pacman,puckman gives both machines one
          // blurb; names that are blank after trimming are skipped.
          for ( String game : games ) {
            if ( game.trim().length() < 1 ) {
              continue;
            }
            if ( section.equals( "bio" ) ) {
              Machine machine = DataAccess.da.getMachine( game, loadUnknowns );
              if ( machine != null ) {
                machine.setHistory( blurb.toString() );
              }
            } else {
              Machine machine = DataAccess.da.getMachine( game, loadUnknowns );
              if ( machine != null ) {
                machine.setInfo( blurb.toString() );
              }
            }
          }

          // count rises once per record, not once per machine.
          count++;
        }
        // games is cleared here, so a later section needs its own $key= line or its text is
        // dropped at $end.
        games = null;
        blurb = null;
        done = true;
        continue;
      }

      if ( done && line.startsWith( "$" ) ) {
        int eq = line.indexOf( '=' );
        if ( eq < 0 ) {
          // section header: only history, info and (optionally) driver sections are kept
          String text = line.substring( 1 );
          if ( text.equals( "bio" ) || text.equals( "mame" ) || ( loadDriverInfo && text.equals( "drv" ) ) ) {
            section = text;
            blurb = new StringBuilder( 512 );
            done = false;
          }
          // A header that is not kept leaves done true, so its text lines and its $end are
          // skipped.
          continue;
        }
        String text = line.substring( 1, eq );
        if ( text.equals( "info" ) || loadUnknowns ) {
          String names = line.substring( eq + 1 );
          games = names.split( "," );
        }
        continue;
      }
      
      if ( blurb != null ) {
        blurb.append( line ).append( "\n" );
      }
    }

    rdr.close();

    return count;
  }
}

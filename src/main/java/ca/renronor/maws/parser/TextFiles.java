/*
 * Loads several line-based text files and applies what each says to machines fetched through
 * DataAccess.da.getMachine. loadNPlayers turns player-count entries into maximum alternating and
 * simultaneous players through the recursive parseNP and its Result. loadHiscoreDat flags the
 * machines listed in a hiscore file, and loadArcadeMessIni sets a subsystem on listed machines.
 * loadControlsIni and loadColorIni read [game] sections of key=value lines into the input control
 * details: the first sets their functions and the second sets colours on the same details. Each
 * loader returns early with a message when its file is missing, and ends by printing counts and
 * elapsed seconds.
 */
package ca.renronor.maws.parser;

import ca.renronor.mame.model.ControlDetail;
import ca.renronor.mame.model.Input;
import ca.renronor.mame.model.Machine;
import ca.renronor.maws.ConfigHelper;
import ca.renronor.maws.DataAccess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class TextFiles
{
  public static void loadNPlayers( String filename ) throws IOException
  {
    File file = new File( filename );
    if ( !file.exists() ) {
      System.err.println( "Cannot find nplayers.ini file: " + filename );
      return;
    }

    boolean loadUnknowns = ConfigHelper.loadUnknowns();

    BufferedReader rdr = new BufferedReader( new FileReader( file ) );
    int count = 0;
    int error = 0;
    int nonGames = 0;

    long startTime = System.currentTimeMillis();

    for ( String line; ( line = rdr.readLine() ) != null; ) {
      // These prefixes are tested before trimming, so an indented comment or section line goes on
      // to the '=' check.
      if ( line.startsWith( ";" ) || line.startsWith( "[" ) ) {
        // skip comments and sections
        continue;
      }

      // text: <rom name> = <info>
      line = line.trim();
      if ( line.length() < 1 ) {
        continue;
      }

      int eq = line.indexOf( '=' );
      if ( eq < 0 ) {
        // not interested
        continue;
      }

      String name = line.substring( 0, eq ).trim().intern();
      String numplr = line.substring( eq + 1 ).trim();

      Result result = TextFiles.parseNP( numplr );
      if ( result != null ) {
        count++;

        // Non-games are still included in count; the summary reports count - nonGames as games.
        if ( result.nonGameLabel != null ) {
          // not really a game
          nonGames++;
          continue;
        }

        // Both counts are zero only when the parsed numbers themselves are zero, as in 0P alt; the
        // machine is still updated.
        if ( result.maxSimul == 0 && result.maxAlt == 0 ) {
          System.err.println( "No players for " + name );
        }

        // An unknown name gives a null machine, which is skipped silently but has already been
        // counted.
        Machine machine = DataAccess.da.getMachine( name, loadUnknowns );
        if ( machine != null ) {
          machine.setMaxAltPlrs( result.maxAlt );
          machine.setMaxSimPlrs( result.maxSimul );
        }
      } else {
        // an error occured
        error++;
      }
    }

    rdr.close();

    long endTime = System.currentTimeMillis();

    // feedback
    System.out.format( "%s: Processed %d games, %d failed, %d games, %d non-games, in %f seconds.\n", filename, count, error, count - nonGames, nonGames, ( endTime - startTime ) / 1000.0 );
  }

  /**
   * Splits the value at its first '/': the left part is parsed recursively into a fresh Result,
   * and the right part then fills the same Result, so '4P alt / 2P sim' gives maxAlt 4 and then
   * maxSimul 2. A part starting with a digit must read nP followed by alt, sim or nothing, and
   * nothing is accepted only for 1P, which sets both counts to 1; 2P alone is an unknown
   * variation. Any failing part makes the whole value null.
   */
  private static Result parseNP( String numplr )
  {
    Result result;
    int idx = numplr.indexOf( '/' );
    if ( idx >= 0 ) {
      result = parseNP( numplr.substring( 0, idx ) );
      if ( result == null ) {
        return null;
      }
      numplr = numplr.substring( idx + 1 ).trim();
    } else {
      result = new Result();
    }
    if ( Character.isDigit( numplr.charAt( 0 ) ) ) {
      // The count is the digits before the first 'P', e.g. 12P sim gives 12; alt is tested before
      // sim, so alt wins when a part contains both.
      int np = Integer.parseInt( numplr.substring( 0, numplr.indexOf( 'P' ) ) );
      if ( numplr.indexOf( "alt" ) > 0 ) {
        result.maxAlt = np;
      } else if ( numplr.indexOf( "sim" ) > 0 ) {
        result.maxSimul = np;
      } else if ( np != 1 ) {
        System.err.println( "Unknown variation: '" + numplr + "'" );
        return null;
      } else {
        result.maxAlt = np;
        result.maxSimul = np;
      }
    } else {
      // Any entry not starting with a digit marks a non-game. nonGameLabel is set before the label
      // check, but an unknown label still returns null.
      result.nonGameLabel = numplr.intern();
      if ( !( numplr.equals( "???" ) || numplr.equals( "BIOS" ) || numplr.equals( "Device" ) || numplr.equals( "Pinball" ) || numplr.equals( "Non-arcade" ) ) ) {
        System.err.println( "Unknown type: '" + numplr + "'" );
        return null;
      }
    }
    return result;
  }

  public static void loadHiscoreDat( String filename ) throws IOException
  {
    File file = new File( filename );
    if ( !file.exists() ) {
      System.err.println( "Cannot find 'hiscore' file: " + filename );
      return;
    }

    boolean loadUnknowns = ConfigHelper.loadUnknowns();

    long startTime = System.currentTimeMillis();
    
    int count = 0;
    BufferedReader rdr = new BufferedReader( new FileReader( file ) );
    for ( String line; ( line = rdr.readLine() ) != null; ) {
      int comment = line.indexOf( ';' );
      if ( comment >= 0 ) {
        line = line.substring( 0, comment );
      }
      line = line.trim();
      int colon = line.indexOf( ':' );
      if ( colon < 0 ) {
        continue;
      }
      // Text after ';' is dropped, and only lines with exactly one ':' are used, the text before
      // it being the machine name: 'pacman:' names pacman, while a line with two colons is
      // skipped.
      int lastColon = line.lastIndexOf( ':' );
      if ( lastColon != colon ) {
        continue;
      }
      String game = line.substring( 0, colon );
      Machine machine = DataAccess.da.getMachine( game, loadUnknowns );
      if ( machine != null ) {
        machine.setHiscoreDatSupport( true );
        // count is per matching line, so a name that appears on two lines counts twice.
        count++;
      }
    }

    rdr.close();

    long endTime = System.currentTimeMillis();

    // feedback
    System.out.format( "%s: Processed %d games in %f seconds.\n", filename, count, ( endTime - startTime ) / 1000.0 );
  }
  
  public static void main( String[] args )
  {
    try {
      // Controls load before colours so loadColorIni adds colours to the details that
      // loadControlsIni created; in the reverse order loadControlsIni would report each one as a
      // duplicate and set no function.
      loadControlsIni( "controls.ini" );
      loadColorIni( "Colors.ini" );
    } catch ( IOException ex ) {
      ex.printStackTrace();
    }
  }

  public static void loadControlsIni( String filename ) throws IOException
  {
    File file = new File( filename );
    if ( !file.exists() ) {
      System.err.println( "Cannot find controls.ini file: " + filename );
      return;
    }

    boolean loadUnknowns = ConfigHelper.loadUnknowns();

    long startTime = System.currentTimeMillis();
    
    int count = 0;
    BufferedReader rdr = new BufferedReader( new FileReader( file ) );

    Machine game = null;

    for ( String line; ( line = rdr.readLine() ) != null; ) {
      // Only a double ';;' starts a comment here, so a single ';' stays in the text.
      int comment = line.indexOf( ";;" );
      if ( comment >= 0 ) {
        line = line.substring( 0, comment );
      }
      line = line.trim();
      if ( line.length() < 1 ) {
        continue;
      }
      int open = line.indexOf( '[' );
      int close = line.lastIndexOf( ']' );
      // A section is a line that starts with '[' and has a later ']'. count rises for each section
      // even when the name is unknown, and a null game makes the lines that follow be ignored
      // until the next section.
      if ( open == 0 && close > open ) {
        String name = line.substring( open + 1, close ).trim();
        game = DataAccess.da.getMachine( name, loadUnknowns );
        count++;
        continue;
      }

      if ( game != null ) {
        int eq = line.indexOf( '=' );
        if ( eq < 0 ) {
          System.err.println( "Unhandled input from controls.ini: '" + line + "'" );
          continue;
        }
        String left = line.substring( 0, eq ).trim();
        String right = line.substring( eq + 1 );
        // PlayerControl.parse decides whether the key names a control; any other key except
        // miscDetails, which is compared case-insensitively, is ignored without a message.
        ControlDetail ctl = PlayerControl.parse( left );
        if ( ctl != null ) {
          Input input = game.getInput();
          if ( input != null ) {
            // Details are keyed by base name, so the first line for a control is kept and later
            // lines for it only print the duplicate message.
            ControlDetail target = input.getControlDetail( ctl.getBaseName() );
            if ( target != null ) {
              System.err.println( filename + " contains a duplicate entry for game " + game.getName() + " control '" + left );
            } else {
              input.addControlDetail( ctl );
              // The text after '=' is passed on untrimmed.
              ctl.setFunction( right );
            }
          } else {
            System.err.println( "Game has no input settings: " + game.getName() );
          }
        } else if ( left.equalsIgnoreCase( "miscDetails" ) ) {
          game.setMiscControlsDetails( right );
        }
      }
    }

    rdr.close();

    long endTime = System.currentTimeMillis();

    // feedback
    System.out.format( "%s: Processed %d games in %f seconds.\n", filename, count, ( endTime - startTime ) / 1000.0 );
  }

  public static void loadColorIni( String filename ) throws IOException
  {
    File file = new File( filename );
    if ( !file.exists() ) {
      System.err.println( "Cannot find Colors.ini file: " + filename );
      return;
    }

    boolean loadUnknowns = ConfigHelper.loadUnknowns();
    
    long startTime = System.currentTimeMillis();
    
    int count = 0;
    BufferedReader rdr = new BufferedReader( new FileReader( file ) );
    Machine machine = null;

    for ( String line; ( line = rdr.readLine() ) != null; ) {
      // Unlike in controls.ini, no comment text is stripped from these lines.
      line = line.trim();
      if ( line.length() < 1 ) {
        continue;
      }

      int open = line.indexOf( '[' );
      int close = line.lastIndexOf( ']' );
      // Since open is 0, close >= open only requires some ']' in the line.
      if ( open == 0 && close >= open ) {
        String name = line.substring( open + 1, close ).trim();
        machine = DataAccess.da.getMachine( name, loadUnknowns );
        count++;
        continue;
      }

      if ( machine != null ) {
        int eq = line.indexOf( '=' );
        if ( eq < 0 ) {
          System.err.println( "Unhandled input from colors.ini: '" + line + "'" );
          continue;
        }
        String left = line.substring( 0, eq ).trim();
        String right = line.substring( eq + 1 );
        ControlDetail ctl = PlayerControl.parse( left );
        if ( ctl != null ) {
          Input input = machine.getInput();
          if ( input != null ) {
            ControlDetail target = input.getControlDetail( ctl.getBaseName() );
            // Colours merge into an existing detail, such as one added from controls.ini, and a
            // missing detail is created; a machine without input settings is skipped without a
            // message.
            if ( target == null ) {
              target = ctl;
              input.addControlDetail( target );
            }
            target.setColour( right );
          }
        } else if ( left.equalsIgnoreCase( "miscDetails" ) ) {
          machine.setMiscControlsDetails( right );
        }
      }
    }

    rdr.close();

    long endTime = System.currentTimeMillis();

    // feedback
    System.out.format( "%s: Processed %d games in %f seconds.\n", filename, count, ( endTime - startTime ) / 1000.0 );
  }

  public static void loadArcadeMessIni( String filename, Machine.SubsystemEnum subsystem ) throws IOException
  {
    File file = new File( filename );
    if ( !file.exists() ) {
      System.err.println( "Cannot find " + filename + "file: " + filename );
      return;
    }

    boolean loadUnknowns = ConfigHelper.loadUnknowns();
    long startTime = System.currentTimeMillis();
    
    int goodCount = 0;
    int totalCount = 0;

    BufferedReader rdr = new BufferedReader( new FileReader( file ) );
    boolean ignore = true;
    Machine machine = null;

    for ( String line; ( line = rdr.readLine() ) != null; ) {
      line = line.trim();
      if ( line.length() < 1 ) {
        continue;
      }

      // everything up to the [ROOT_FOLDER] section is skipped
      if ( ignore ) {
        if ( line.equals( "[ROOT_FOLDER]" ) ) {
          ignore = false;
        }
        continue;
      }

      // Every nonblank line after [ROOT_FOLDER], including any later bracketed line, is looked up
      // as a machine name.
      machine = DataAccess.da.getMachine( line, loadUnknowns );
      // totalCount counts every such line, and goodCount only those naming a known machine.
      totalCount++;
      if ( machine != null ) {
        goodCount++;
        machine.setSubsystem( subsystem );
      }
    }
    rdr.close();

    long endTime = System.currentTimeMillis();

    // feedback
    System.out.format( "%s: Processed %d games of %d entries in %f seconds.\n", filename, goodCount, totalCount, ( endTime - startTime ) / 1000.0 );
  }

  /**
   * One nplayers.ini entry: the player counts, or in nonGameLabel the label of a non-game.
   */
  private static class Result
  {
    String nonGameLabel;
    /**
     * Both counts stay 0 unless a part of the entry sets them.
     */
    int maxSimul;
    int maxAlt;
  }
}

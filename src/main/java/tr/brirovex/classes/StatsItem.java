/*
 * Holds one race result as eight strings covering the track, finishing position, timestamp, best
 * lap and related text, set once and read through getters.
 */
package tr.brirovex.classes;

public class StatsItem {

  private String race_id;
  private String race_track_name;
  /**
   * The position is text, so numeric ordering needs parsing, because comparing strings would put
   * "10" before "2".
   */
  private String race_finish_pos;
  private String race_time_stamp;
  private String race_best_lap;
  private String pist_information;
  private String race_track_history;
  /**
   * Stored as a single opaque string whose structure is up to whoever supplied it.
   */
  private String race_data;
  /**
   * The parameter order matches the field order, and every value is kept exactly as passed.
   */
  public StatsItem(String race_id, String race_track_name, String race_finish_pos, String race_time_stamp,
				String race_best_lap, String pist_information, String race_track_history, String race_data) {
        super();
        this.race_id = race_id;
        this.race_track_name = race_track_name;
        this.race_finish_pos = race_finish_pos;
        this.race_time_stamp = race_time_stamp;
        this.race_best_lap = race_best_lap;
        this.pist_information = pist_information;
        this.race_track_history = race_track_history;
        this.race_data = race_data;
}
  
  /**
   * Returns the raw finishing-position string without any conversion.
   */
  public String getRace_finish_pos() {
 	    return race_finish_pos;
  }
  public String getRace_id() {
 	    return race_id;
  }
 
  public String getRace_track_name() {
    return race_track_name;
  }
  
  public String getRace_time_stamp() {
	    return race_time_stamp;
}

  public String getRace_best_lap() {
    return race_best_lap;
  }
  
  public String getPist_information() {
      return pist_information;
  }
  

  public String getRace_track_history() {
      return race_track_history;
  }

public String getRace_data() {
	  return race_data;
  }
}

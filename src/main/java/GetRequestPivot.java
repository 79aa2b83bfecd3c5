/*
 * Pivots a two-column key/value input cursor into one wide row. invoke reads the value column of
 * each input row, in order, into a 28-slot array and wraps it in a cursor that yields that row
 * once. The caller passes the input cursor to invoke, fetches the result through getOutputValues,
 * then calls close. getParameterInfo and the cursor's getColumnInfo describe the same 28 output
 * columns in the same order. A value's column is set only by its input row's position, so the key
 * column is never read.
 */
import com.compositesw.extension.CustomCursor;
import com.compositesw.extension.CustomProcedure;
import com.compositesw.extension.CustomProcedureException;
import com.compositesw.extension.ExecutionEnvironment;
import com.compositesw.extension.ParameterInfo;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class GetRequestPivot implements CustomProcedure, Serializable{ 

	private static final long serialVersionUID = 1L;
	/**
	 * Transient, so the environment and output cursor are dropped on serialization while the
	 * invoked flag is kept.
	 */
	private transient ExecutionEnvironment qenv;
    private transient CustomCursor outputCursor;
	/**
	 * Set by invoke and read only by compensate for its log line.
	 */
	private boolean invoked;
	public void initialize(ExecutionEnvironment qenv) throws SQLException { 		
		
	  this.qenv = qenv;

	}
    
	
	public ParameterInfo[] getParameterInfo() {
	   
	    
	    // The input declares two VARCHAR columns, key and value, and only value is read. The
	    // output list must keep the same order and length as getColumnInfo and the 28-slot row
	    // array, because values are placed by position.
	    return new ParameterInfo[] {
	    	new ParameterInfo("input", 5521, 1, new ParameterInfo[] {
	    	              		    	              
	    	              		    	 new ParameterInfo("key", Types.VARCHAR, 0),
	    	              		    	 new ParameterInfo("value", Types.VARCHAR, 0)
	    	              		    	              	
	    	              		    	              }),
	    	//output of the procedure
	        new ParameterInfo("output", 5521, 4, new ParameterInfo[] {
	           
	        new ParameterInfo("workorderid", Types.VARCHAR, 0),
	        new ParameterInfo("requester", Types.VARCHAR, 0),
	        new ParameterInfo("createdby", Types.VARCHAR, 0),
	        new ParameterInfo("createdtime", Types.VARCHAR, 0),
	        new ParameterInfo("duebytime", Types.VARCHAR, 0),
	        new ParameterInfo("respondedtime", Types.VARCHAR, 0),
	        new ParameterInfo("completedtime", Types.VARCHAR, 0),
	        new ParameterInfo("timespentonreq", Types.VARCHAR, 0),
	        new ParameterInfo("subject", Types.VARCHAR, 0),
	        new ParameterInfo("requesttemplate", Types.VARCHAR, 0),
	        new ParameterInfo("mode", Types.VARCHAR, 0),
	        new ParameterInfo("sla", Types.VARCHAR, 0),
	        new ParameterInfo("asset", Types.VARCHAR, 0),
	        new ParameterInfo("department", Types.VARCHAR, 0),
	        new ParameterInfo("site", Types.VARCHAR, 0),
	        new ParameterInfo("category", Types.VARCHAR, 0),
	        new ParameterInfo("subcategory", Types.VARCHAR, 0),
	        new ParameterInfo("item", Types.VARCHAR, 0),
	        new ParameterInfo("technician", Types.VARCHAR, 0),
	        new ParameterInfo("status", Types.VARCHAR, 0),
	        new ParameterInfo("priority", Types.VARCHAR, 0),
	        new ParameterInfo("impact", Types.VARCHAR, 0),
	        new ParameterInfo("impactdetails", Types.VARCHAR, 0),
	        new ParameterInfo("requesttype", Types.VARCHAR, 0),
	        new ParameterInfo("interestedparty", Types.VARCHAR, 0),
	        new ParameterInfo("groups", Types.VARCHAR, 0),
	        new ParameterInfo("description", Types.VARCHAR, 0),

	        new ParameterInfo("needed by", Types.VARCHAR, 0)
	        
	       
	        
	        })
		
	    };
	   
	  }
	
	
	

	  public void invoke(Object[] inputValues) throws CustomProcedureException,SQLException { 
		
	   this.invoked = true;
	   
		// With null input no cursor is built, so getOutputValues returns an array holding the
		// previous outputCursor, which is null on a fresh instance.
		if (inputValues != null) { 
			outputCursor = createCustomCursor(inputValues);
		}
	   
	  }
	  
	  /**
	   * Always zero: the procedure only returns a cursor and writes no rows.
	   */
	  public int getNumAffectedRows() { 

	   		return 0;
	  }
		  
	 public Object[] getOutputValues() { 
	  return new Object[] {outputCursor}; 
	 }
	  
	  private static CustomCursor createCustomCursor(final Object[] inputValues) throws SQLException {
		    // One slot per output column. Slots with no matching input row stay null, so three
		    // input rows fill workorderid, requester and createdby and leave the other 25 null.
		    final Object[] objRow = new Object[28];
		    int x = 0;
		    final ResultSet rs = (ResultSet) inputValues[0];
		    
			
		    // All input rows are read here, before the output cursor exists, so the returned
		    // cursor serves only from objRow.
		    try {
		    	
		    	// each input row's value becomes the next column of the single output row
		    	while(rs.next() && x < 28){
		    		
		    	// Column 2 is the value column. rs.next() runs before the x < 28 check, so with 30
		    	// input rows the cursor is advanced a 29th time before the loop ends, and rows
		    	// past the 28th are never stored.
		    	objRow[x] = rs.getString(2);

		    	x++;
		        }
		    	
		    	
	        } catch (SQLException e) {
	        
	            // A read failure goes on to the caller, so no partial row is returned as a result.
	            throw e;
	        }
		   
		    
	  	return new CustomCursor() { 
		 
			// Records whether the single row has been handed out. The first next call returns
			// objRow and every later call returns null, which ends the result.
			private int counter = 0;
			
			public ParameterInfo[] getColumnInfo() { 
						       

					return new ParameterInfo[] {
					
			        new ParameterInfo("workorderid", Types.VARCHAR, 0),
			        new ParameterInfo("requester", Types.VARCHAR, 0),
			        new ParameterInfo("createdby", Types.VARCHAR, 0),
			        new ParameterInfo("createdtime", Types.VARCHAR, 0),
			        new ParameterInfo("duebytime", Types.VARCHAR, 0),
			        new ParameterInfo("respondedtime", Types.VARCHAR, 0),
			        new ParameterInfo("completedtime", Types.VARCHAR, 0),
			        new ParameterInfo("timespentonreq", Types.VARCHAR, 0),
			        new ParameterInfo("subject", Types.VARCHAR, 0),
			        new ParameterInfo("requesttemplate", Types.VARCHAR, 0),
			        new ParameterInfo("mode", Types.VARCHAR, 0),
			        new ParameterInfo("sla", Types.VARCHAR, 0),
			        new ParameterInfo("asset", Types.VARCHAR, 0),
			        new ParameterInfo("department", Types.VARCHAR, 0),
			        new ParameterInfo("site", Types.VARCHAR, 0),
			        new ParameterInfo("category", Types.VARCHAR, 0),
			        new ParameterInfo("subcategory", Types.VARCHAR, 0),
			        new ParameterInfo("item", Types.VARCHAR, 0),
			        new ParameterInfo("technician", Types.VARCHAR, 0),
			        new ParameterInfo("status", Types.VARCHAR, 0),
			        new ParameterInfo("priority", Types.VARCHAR, 0),
			        new ParameterInfo("impact", Types.VARCHAR, 0),
			        new ParameterInfo("impactdetails", Types.VARCHAR, 0),
			        new ParameterInfo("requesttype", Types.VARCHAR, 0),
			        new ParameterInfo("interestedparty", Types.VARCHAR, 0),
			        new ParameterInfo("groups", Types.VARCHAR, 0),
			        new ParameterInfo("description", Types.VARCHAR, 0),
			       
			        new ParameterInfo("needed by", Types.VARCHAR, 0)
				     };
				
					
				
				}
		
		
			
	
				public Object[] next() throws CustomProcedureException, SQLException { 
					
					if (counter > 0)
					return null;
					counter++;
					
					return objRow;
				}
				
				// Nothing to release, because the row is already held in memory.
				public void close() throws CustomProcedureException, SQLException { 
				}};
				
	
	}
	
	  public void close() throws CustomProcedureException,SQLException {
	     
		  // Covers close after an invoke that got null input and built no cursor.
		  if (outputCursor != null)
			  outputCursor.close();
		   
	  }
			  
	  public String getName() { 
	   return "GetRequestPivot";
	  }

	  public String getDescription() {
	   return "Custom procedure that returns cursor data";
	  }
	     
	  /**
	   * commit and rollback are empty, so reporting commit support adds no transactional work.
	   */
	  public boolean canCommit() {
	   return true;
	  }

	  public void commit() throws SQLException {
	   	  }

	  public void rollback() throws SQLException {
	   	  }

	  public boolean canCompensate() {
	   return true;
	  }

	  /**
	   * Only prints the invoked flag to standard output and undoes no state.
	   */
	  public void compensate(ExecutionEnvironment qenv) throws SQLException {
	    System.out.println("GetRequestPivot.compensate(): invoked=" + this.invoked);
	  
	  }

	 

	}

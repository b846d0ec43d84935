/*
 * Builds the request fields for one local project row and fills in its linked tasks, staff and
 * contractors. The local ids stored in the link tables are translated back to server ids along the
 * way. map starts from the result of super.map, then runs three lookups keyed by the row's _id.
 * ProjectTask rows become TaskRate entries, and StaffProject and ContractorProject rows become
 * staff and contractor id arrays. Each helper opens its own cursors and closes them before
 * returning.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.sync.IdCursorIndex;
import com.evvivel.android.sync.RelationalCursorMapper;
import com.evvivel.android.sync.RelationalCursorMapper.RelationSpec;
import com.evvivel.android.util.DbUtils;
import com.evvivel.android.util.FreshLog;
import com.evvivel.client.request.ProjectFields;
import com.evvivel.client.request.TaskRate;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a local project row into a ProjectFields, then adds task rates, linked staff ids and
 * linked contractor ids read from the ProjectTask, StaffProject and ContractorProject link tables.
 */
public class ProjectCursorMapper extends RelationalCursorMapper<ProjectFields> {

    public ProjectCursorMapper(ContentResolver resolver) {
        // Four project columns go to setColumnAliases with null values, client_id is registered as
        // a relation against the Client table, and project_id is passed to setColumnToRemove;
        // RelationalCursorMapper decides how each of these is applied.
        super(ProjectFields.class, EvvivelContract.ProjectColumns.class);
        setContentResolver(resolver);
        Map<String, String> safelistedFields = new HashMap<>();
        safelistedFields.put("billable_hours", null);
        safelistedFields.put("billed_hours", null);
        safelistedFields.put("total_hours", null);
        safelistedFields.put("project_manager_id", null);
        setColumnAliases(safelistedFields);
        addRelation(new RelationSpec("client_id", EvvivelContract.Client.CONTENT_URI, 
        		                     "client_id"));
        setColumnToRemove("project_id");
    }

    private void addStaffIds(int projectId, ProjectFields holder) {
    	// Link rows hold local Staff _id values, which are swapped for the staff_id column of the
    	// matching Staff rows. With no links the second query is skipped and an empty array is
    	// set.
    	int[] linkedIds = queryColumnIds(EvvivelContract.StaffProject.CONTENT_URI, "project_id",
    			                         "staff_id", projectId);
    	int[] referencedIds = new int[linkedIds.length];
    	if (referencedIds.length > 0) {
    		referencedIds = queryIdsIn(EvvivelContract.Staff.CONTENT_URI, "staff_id", linkedIds);
    	}
        holder.setStaffIds(referencedIds);
    }

    @Override
    public ProjectFields map(Cursor cursor) {
        ProjectFields mapped = super.map(cursor);
        final int projectId =
                cursor.getInt(cursor.getColumnIndex("_id"));
        final String billMethod =
                cursor.getString(cursor.getColumnIndex("bill_method"));
        // Rates are copied only when bill_method is exactly "task-rate"; a null bill_method throws
        // NullPointerException here.
        addTasks(projectId, mapped, billMethod.equals("task-rate"));
        addStaffIds(projectId, mapped);
        addContractors(projectId, mapped);

        return mapped;
    }

    /**
     * Task rates are set only when every ProjectTask row finds its Task row; on a mismatch they
     * stay unset and both cursors are closed before returning.
     */
    private void addTasks(int projectId, ProjectFields mapped, boolean includeCost) {
        Cursor cursor = queryByForeignKey(EvvivelContract.ProjectTask.CONTENT_URI, "project_id",
        		                          projectId);
        
        // task_id in ProjectTask holds local Task _id values, and these key the Task index loaded
        // below.
        int[] taskIds = DbUtils.getIntArray(cursor, "task_id");
        
        final String[] projectionMap = { 
        		"_id",
        		"task_id"};
        final String selection =
        		DbUtils.buildInClause("_id", taskIds);
        final IdCursorIndex taskMapper = new IdCursorIndex("_id");
        taskMapper.load(getContentResolver(), EvvivelContract.Task.CONTENT_URI, 
        		        projectionMap, selection, null, null);
  
        // The ProjectTask row count is compared with the distinct Task rows found, so a
        // ProjectTask row naming a missing task, or two rows naming the same task, both take this
        // early return. Example: rows for tasks 3, 3 and 8 give a count of 3 against 2 ids.
        if(cursor.getCount() != taskMapper.getIds().size()) {
        	FreshLog.logMessage(String.format(
        			"Number of tasks for Project %d does not match the number of entries in ProjectTask"
        			, projectId));
        	cursor.close();
        	taskMapper.close();
        	
        	return;
        }

        try {
        	TaskRate[] taskRates = new TaskRate[taskIds.length];
        	int i = 0;
        
        	while(cursor.moveToNext()) {        	
        		TaskRate taskRate = new TaskRate();
        		// Looks up the row's local task _id in the index and stores that Task's server
        		// task_id.
        		taskRate.setTaskId(taskMapper.getColumnValue(
        	  			cursor.getInt(cursor.getColumnIndex("task_id")), "task_id"));
	        
        		if(includeCost) {
        			taskRate.setRate(DbUtils.getDecimal(cursor, "rate"));
        		}	        
        		taskRates[i] = taskRate;
        		i++;	      		
        	}        
	        mapped.setTaskRates(taskRates);
        }
        finally {
        	cursor.close();
        	taskMapper.close();
        }
    }

    private void addContractors(int projectId, ProjectFields mapped) {
    	// Same translation as addStaffIds, from local Contractor _id values to their contractor_id
    	// column.
    	int[] linkedIds = queryColumnIds(EvvivelContract.ContractorProject.CONTENT_URI, 
    			                         "project_id",
    			                         "contractor_id", projectId);
    	int[] referencedIds = new int[linkedIds.length];
    	if (referencedIds.length > 0) {
    		referencedIds = queryIdsIn(EvvivelContract.Contractor.CONTENT_URI, "contractor_id",
                					   linkedIds);
    	}
        mapped.setContractorIds(referencedIds);
    }

    private Cursor queryByForeignKey(Uri contentUri, String foreignKey, int localId) {
        String selection = foreignKey + " = ?";
        String[] selectionArgs = { Integer.toString(localId) };
        return getContentResolver().query(contentUri, null, selection, selectionArgs, null);
    }
    
    private int[] queryColumnIds(Uri contentUri, String foreignKey, String targetColumn, 
    		                     int localId) {
    	// Returns targetColumn from every row whose foreignKey equals localId; the cursor is
    	// closed even when reading fails.
    	Cursor c = queryByForeignKey(contentUri, foreignKey, localId);
    	try {
    		return DbUtils.getIntArray(c, targetColumn);
    	}
    	finally
    	{
    		if(c != null)
    			c.close();
    	}
    }
    
    private int[] queryIdsIn(Uri contentUri, String wantedColumn, int[] localIds) {
    	// Reads wantedColumn from rows whose _id is in localIds; ids with no row are dropped, so
    	// the result can be shorter than the input.
    	final String[] projectionMap = {"_id", wantedColumn};
    	final String selection = 
    			DbUtils.buildInClause("_id", localIds);
    	Cursor cursor = getContentResolver().query(contentUri, projectionMap, 
    			                       selection, null, null);

    	try {
    		return DbUtils.getIntArray(cursor, wantedColumn);
    	} finally {
    		if(cursor != null) {
	    		cursor.close();
    		}
    	}
    }
}

/*
 * Extends the generic table sync for projects, keeping the ProjectTask, StaffProject and
 * ContractorProject link tables consistent with each server project. An insert queues the project
 * row, then link rows that take the new project's _id by back reference to its position in the
 * batch. An update compares the links already stored for the project with those the server sends,
 * and queues inserts, rate updates and deletes for the difference. Server task, staff and
 * contractor ids are first translated into local _id values by querying the Task, Staff and
 * Contractor tables, so ids unknown locally drop out. Stale projects are deleted together with all
 * their link rows.
 */
package com.evvivel.android.sync.entities;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.evvivel.android.global.AppState;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;
import com.evvivel.android.util.IntegerListUtils;
import com.evvivel.client.models.ProjectModel;
import com.evvivel.client.models.TaskModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProjectSync extends BaseSync<ProjectModel> {


    /**
     * Link table URIs used by the insert path; the update and delete paths use the contract
     * constants directly.
     */
    private Uri projectTaskUri = EvvivelContract.ProjectTask.CONTENT_URI;
    private Uri staffProjectUri = EvvivelContract.StaffProject.CONTENT_URI;
    /**
     * Consulted on insert to link the current user when no staff matched and the user is not an
     * admin.
     */
    private AppState session;
    private Uri contractorProjectUri = EvvivelContract.ContractorProject.CONTENT_URI;

    public ProjectSync(ContentResolver resolver, AppState session) {
        // project_manager_id is mapped through Staff.staff_id and client_id through
        // Client.client_id, so both columns are stored as local _id values; both indexes are
        // loaded here, at construction.
        super(resolver, EvvivelContract.Project.CONTENT_URI, "project_id");
        this.session = session;
        mapForeignKey("project_manager_id", EvvivelContract.Staff.CONTENT_URI, "staff_id");
        mapForeignKey("client_id", EvvivelContract.Client.CONTENT_URI, "client_id");
    }
    
    private int[] toIntArray(List<Integer> intList) {
		// Unboxes each element; a null list or null element throws NullPointerException.
		int[] intArray = new int[intList.size()];
		for(int i = 0; i < intArray.length; i++) {
			intArray[i] = intList.get(i).intValue();
		}
		return intArray;
	}
    
    private int[] getTaskIds(List<TaskModel> tasks) {
    	int[] taskIds = new int[tasks.size()];

        for (int i = 0; i < taskIds.length; i++) {
            taskIds[i] = tasks.get(i).getTaskId();
        }

        return taskIds;
    }

    /**
     * Returns a map from local Task _id to the server TaskModel, joined on task_id. Server tasks
     * with no local row are left out, and when two models share a task id the later one wins.
     * Example: server tasks 40 and 41, with only 40 stored locally as _id 5, give a map of 5 to
     * task 40.
     */
    private Map<Integer, TaskModel> mapTasksById(List<TaskModel> tasks) {
    	// sparseArray to map taskIds from the server to TaskModel objects
    	SparseArray<TaskModel> sparseTaskIds = new SparseArray<TaskModel>(tasks.size());
    	
    	for(TaskModel task: tasks) {
    		int taskId = task.getTaskId();
            sparseTaskIds.put(taskId, task);
    	}
    	
    	// take the sparseArray and map to local application _id added to map
    	final Uri contentUri = EvvivelContract.Task.CONTENT_URI;
    	final String[] projectionMap = {"_id", "task_id"};
    	final String selection = 
        		DbUtils.buildInClause("task_id", getTaskIds(tasks));

    	Cursor c = getResolver().query(contentUri, projectionMap, selection, null, null);
   	
    	// map of local application _id to Task objects
    	Map<Integer, TaskModel> taskAppMap = new HashMap<Integer, TaskModel>(tasks.size());
    	try {
    		while(c.moveToNext()) {
           	  	int taskId = c.getInt(c.getColumnIndex("task_id"));
           	  	
           	    taskAppMap.put(c.getInt(c.getColumnIndex("_id")), sparseTaskIds.get(taskId));
           	}
    	}
    	finally 
    	{
    		c.close();
    	}
       	
       	return taskAppMap;
    }
    
    @Override
    protected void deleteStaleEntries() {
    	// The local index is keyed by server project id with the local _id as value; every seen id
    	// is removed, and whatever remains is stale. Example: local projects 10 with _id 1 and 11
    	// with _id 2, and seenIds {10}, delete only _id 2.
    	List<Integer> localIds = getLocalMapper().getIds();
        SparseIntArray localSparseArray = new SparseIntArray();
        for (Integer localId : localIds) {
        	localSparseArray.put(localId, getLocalMapper().getColumnValue(localId, "_id"));    	
        }
        
        // After iterating through the map of local keys, delete from that map the entries in the array of seen id's from the server
        for(Integer seenId : seenIds) {
        	localSparseArray.delete(seenId);
        }
        
        for(int seenIndex = 0; seenIndex < localSparseArray.size(); seenIndex++) {
            Uri uriById = Uri.withAppendedPath(getBaseUri(), Integer.toString(localSparseArray.valueAt(seenIndex)));
            getOperations().add(ContentProviderOperation.newDelete(uriById).build());
        	
        	// Link rows are found now, before the batch runs, and each is deleted by its own row
        	// URI alongside the project delete.
        	List<Uri> projectTasks = queryProjectUris(EvvivelContract.ProjectTask.CONTENT_URI, 
                                                        "project_id",
                                                        localSparseArray.valueAt(seenIndex));
        	List<Uri> staffProjects = queryProjectUris(EvvivelContract.StaffProject.CONTENT_URI, 
                                                        "project_id",
                                                        localSparseArray.valueAt(seenIndex));
            List<Uri> contractorProjects = queryProjectUris(EvvivelContract.ContractorProject.CONTENT_URI,
                                                        "project_id",
                                                        localSparseArray.valueAt(seenIndex));
        	
        	for(Uri uri : projectTasks) {
        		getOperations().add(ContentProviderOperation.newDelete(uri).build());
        	}
        	for(Uri uri : staffProjects) {
        		getOperations().add(ContentProviderOperation.newDelete(uri).build());
        	}
            for(Uri uri : contractorProjects) {
                getOperations().add(ContentProviderOperation.newDelete(uri).build());
            }

        }
         
    }

    @Override
    protected void addUpdateOperation(Integer localId, ProjectModel projectModel) {
        super.addUpdateOperation(localId, projectModel);

        // A null or empty server staff list leaves selection null, so existing StaffProject rows
        // are left untouched; contractor links are reconciled in every case.
        List<Integer> serverStaffIds = projectModel.getStaffIds();
        List<Integer> staffIds = null;
        String selection = null;
        if(serverStaffIds != null) {
            if(projectModel.getStaffIds().size() > 0) {
                selection = DbUtils.buildInClause("staff_id", 
                                               IntegerListUtils.toIntArray(projectModel.getStaffIds()));
            }
        }
        final String contractorSelection = 
                DbUtils.buildInClause("contractor_id", IntegerListUtils.toIntArray(projectModel.getContractorIds()));

        if(selection != null) {
            staffIds = queryIdsWhere(selection, EvvivelContract.Staff.CONTENT_URI);
        }
        
        // Staff and contractor ids from the server become local _id values here; ids with no local
        // row drop out and so count as unwanted links.
        List<Integer> contractorIds = queryIdsWhere(contractorSelection, EvvivelContract.Contractor.CONTENT_URI);

    	// map of local application _id to Task objects
    	Map<Integer, TaskModel> taskAppMap = mapTasksById(projectModel.getTasks());
    	
    	// list of existing project meta-data ID's
    	List<Integer> existingTasks = queryLinkedIds(localId, EvvivelContract.ProjectTask.CONTENT_URI,
    			                                    "project_id",
    			                                    "task_id");
     	List<Integer> existingStaff = queryLinkedIds(localId, EvvivelContract.StaffProject.CONTENT_URI,
                                                    "project_id",
                                                    "staff_id");
        List<Integer> existingContractors = queryLinkedIds(localId, EvvivelContract.ContractorProject.CONTENT_URI,
                                                    "project_id",
                                                    "contractor_id");
    	
    	
    	getOperations().addAll(buildTaskOperations(localId, existingTasks, taskAppMap));
        if(staffIds != null) {
            getOperations().addAll(buildLinkOperations(localId, staffIds, existingStaff, EvvivelContract.StaffProject.CONTENT_URI,
                    "project_id", "staff_id"));
        }
    	getOperations().addAll(buildLinkOperations(localId, contractorIds, existingContractors, 
    			                         EvvivelContract.ContractorProject.CONTENT_URI, "project_id", 
    			                         "contractor_id"));
    }
    
    private List<ContentProviderOperation> buildLinkOperations(int projectId, List<Integer> wantedIds, 
    		List<Integer> existingIds, Uri baseUri, String projectColumn, String idColumn) {
    	
    	List<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
    	
        // Sets collapse duplicates; ids that are only wanted become inserts, and ids that only
        // exist become deletes matched on both the id and project columns. Example: wanted {3, 5}
        // and existing {5, 8} give an insert of 3 and a delete of 8, leaving 5 alone.
        HashSet<Integer> inserts = new HashSet<Integer>(wantedIds);
        inserts.removeAll(existingIds);
        HashSet<Integer> deletes = new HashSet<Integer>(existingIds);
        deletes.removeAll(wantedIds);
        
        for (int insert : inserts) {
            ContentProviderOperation.Builder opBuilder = 
            		ContentProviderOperation
            			.newInsert(baseUri)
            			.withValue(idColumn, insert)
            			.withValue(projectColumn, projectId);
            operations.add(opBuilder.build());
        }
        
        for(int delete : deletes) {
        	// delete all existingIds that do not intersect with the new ProjectModel projectModel
        	ContentProviderOperation.Builder opBuilder = 
            		ContentProviderOperation
            		.newDelete(baseUri)
            		.withSelection(idColumn + " = ? AND " + projectColumn + " = ?", 
            				new String[] { Integer.toString(delete), Integer.toString(projectId) });
        	
        	operations.add(opBuilder.build());
        }

        return operations;
    }

    private List<ContentProviderOperation> buildTaskOperations(int projectId, 
    		List<Integer> existingRemoteTasks, Map<Integer,TaskModel> taskAppMap) {
    	
    	// Inserts are the tasks only in the Map,
    	// updates those in both the Map and existingRemoteTasks,
    	// deletes those only in existingRemoteTasks
    	Uri uri = EvvivelContract.ProjectTask.CONTENT_URI;
    	
    	List<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
    	// Keys of taskAppMap are local Task _id values, the same kind of id stored in
    	// ProjectTask.task_id.
    	Set<Integer> updatedProjectIds = taskAppMap.keySet();
    	
        // Example: map keys {5, 6} and existing {6, 7} give an insert of 5, a rate update for 6
        // and a delete of 7.
        HashSet<Integer> inserts = new HashSet<Integer>(updatedProjectIds);
        inserts.removeAll(existingRemoteTasks);
        HashSet<Integer> updates = new HashSet<Integer>(updatedProjectIds);
        updates.retainAll(existingRemoteTasks);
        HashSet<Integer> deletes = new HashSet<Integer>(existingRemoteTasks);
        deletes.removeAll(updatedProjectIds);
        
        for (int insert : inserts) {
        	String rate = rateOf(taskAppMap.get(insert));
        	
            ContentProviderOperation.Builder opBuilder = ContentProviderOperation.newInsert(uri)
            		.withValue("task_id", insert).withValue("project_id", projectId);
            
            if(rate != null) {
            	opBuilder.withValue("rate", rate);
            }
            operations.add(opBuilder.build());
        }
        
        for(int update : updates) {
        	// update the rates of tasks present in both the new ProjectModel and the existing entries
        	String[] selectionArgs = new String[] { Integer.toString(update), Integer.toString(projectId) };
        	// A task whose server rate is null gets no update, so its stored rate stays as it was.
        	String rate = rateOf(taskAppMap.get(update));
        	if(rate != null) {
        		ContentProviderOperation.Builder opBuilder = 
        	    		ContentProviderOperation
        	    		.newUpdate(uri)
        	    		.withSelection("task_id = ? AND project_id = ?", 
        	    				       selectionArgs)
        	    		.withValue("rate", rate);
        	
        		operations.add(opBuilder.build());
        	}
        }
        
        for(int delete : deletes) {
        	// delete all existingTasks that do not intersect with the new ProjectModel projectModel
        	String[] selectionArgs = new String[] { Integer.toString(delete), Integer.toString(projectId) };
        	ContentProviderOperation.Builder opBuilder = 
            		ContentProviderOperation
            		.newDelete(uri)
            		.withSelection("task_id = ? AND project_id = ?", 
            				       selectionArgs);
        	
        	operations.add(opBuilder.build());
        }

        return operations;
    }
    
    private List<Integer> queryLinkedIds(int projectId, Uri contentUri, 
    		                                String foreignKey, String targetColumn) {
    	// Collects targetColumn of every link row for the project in cursor order; duplicates are
    	// kept, and the callers fold them into sets.
    	List<Integer> existingTasks = new ArrayList<Integer>();
    	String[] idRemoteProjection  = {targetColumn};
    	String remoteSelection = foreignKey + " = ?";
    	String[] selectionArgs = new String[] { Integer.toString(projectId) };
    	Cursor taskCursor = getResolver().query(contentUri, idRemoteProjection, 
    			                                remoteSelection, selectionArgs, null);
    	
    	try {
    		while(taskCursor.moveToNext()) {
    			existingTasks.add(taskCursor.getInt(0));
    		}
    	} finally {
    		if(taskCursor != null) {
    			taskCursor.close();
    		}
    	}
    	return existingTasks;
    }

    @Override
    protected void addInsertOperation(ProjectModel projectModel) {
        super.addInsertOperation(projectModel);
        // super.addInsertOperation has just appended the project insert, so its position is the
        // last index. Every link insert below refers to it through withValueBackReference, which
        // fills project_id with the new row's _id when the batch is applied, so nothing may be
        // reordered or removed ahead of it.
        int projectIndex = getOperations().size() - 1;

        final String selection = 
				DbUtils.buildInClause("staff_id", IntegerListUtils.toIntArray(projectModel.getStaffIds()));

        final String contractorSelection =
                DbUtils.buildInClause("contractor_id", toIntArray(projectModel.getContractorIds()));

    	List<Integer> staffIds = queryIdsWhere(selection, EvvivelContract.Staff.CONTENT_URI);

        List<Integer> contractorIds = queryIdsWhere(contractorSelection, EvvivelContract.Contractor.CONTENT_URI);

    	// map of local application _id to Task objects
    	Map<Integer, TaskModel> taskAppMap = mapTasksById(projectModel.getTasks());
    	
    	for(Map.Entry<Integer, TaskModel> entry : taskAppMap.entrySet()) {
    		Integer taskId = entry.getKey();
    		String rate = rateOf(entry.getValue());
    		ContentProviderOperation.Builder opBuilder = ContentProviderOperation.newInsert(projectTaskUri)
                    .withValueBackReference("project_id", projectIndex).withValue("task_id", taskId);
    		
            if(rate != null) {
            	opBuilder.withValue("rate", rate);
            }
            
            getOperations().add(opBuilder.build());
    	}

        // Staff links come from server ids that exist locally; when none do, a non-admin session
        // links the current user's id instead, and an admin session gets no staff link.
        if (staffIds.size() != 0) {
            for (Integer staffId : staffIds) {
                addStaffLink(projectIndex, staffId);
            }
        } else {
            if (!session.isAdmin()) {
                addStaffLink(projectIndex, session.getCurrentUser().getId());
            }
        }

        for (Integer contractorId : contractorIds) {
            ContentProviderOperation.Builder opBuilder = ContentProviderOperation.newInsert(contractorProjectUri)
                    .withValueBackReference("project_id", projectIndex).withValue("contractor_id", contractorId);
            getOperations().add(opBuilder.build());
        }

    }

    private void addStaffLink(int projectIndex, int staffId) {
        // As with the other link inserts, project_id comes from the result at projectIndex in the
        // same batch.
        ContentProviderOperation.Builder opBuilder = ContentProviderOperation.newInsert(staffProjectUri)
                .withValueBackReference("project_id", projectIndex).withValue("staff_id", staffId);
        getOperations().add(opBuilder.build());
    }

    private String rateOf(TaskModel task) {
        // Rates are stored as text in plain notation; a null rate yields null, and the rate column
        // is then left out of the insert or update.
        return (task.getRate() != null) ? task.getRate().toPlainString() : null;
    }

    private List<Integer> queryIdsWhere(String selection, Uri base) {
    	// Returns the _id of every row matching the selection, in cursor order.
    	final String[] projectionMap = { "_id" };
        Cursor cursor = getResolver().query(base, projectionMap, selection, null, null);
        List<Integer> options = new ArrayList<Integer>();
        try {
            while(cursor.moveToNext()) {
                options.add(cursor.getInt(0));
            }
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return options;
    }
    
   private List<Uri> queryProjectUris(Uri projection, String foreignKey, int localId) {
	   // Returns one row URI per matching _id: _id 14 under the ProjectTask URI gives that URI
	   // with /14 appended, ready for a delete by URI.
	   List<Uri> projectUris = new ArrayList<>();
		// Query the _id of every entry linked through the foreign key
	   	final String[] projectionMap = { "_id" };
		String selection = foreignKey + " = ?";
		String[] selectionArgs = { Integer.toString(localId) };
		Cursor cursor = getResolver().query(projection, projectionMap, selection, selectionArgs, null);
		try {
	        while(cursor.moveToNext()) {
	            projectUris.add(Uri.withAppendedPath(projection, String.valueOf(cursor.getInt(0))));
	        }
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return projectUris;
	}
}

/*
 * Project record kept in sync with a content provider's tables and filled from a remote model,
 * with task, staff and contractor links that load only when first used. A project is built in one
 * of three ways: from a cursor row, from a ProjectModel, or as a fresh project for the current
 * staff member. Each way also records a snapshot copy, and isModified compares against it. The
 * loadTasks, loadStaff and loadContractors methods copy the loaded links into the snapshot; later
 * edits go into working lists and removed lists. save turns the fields and those lists into one
 * batch of provider operations, then drops the link lists so the next access reloads them with
 * their row ids.
 */
package com.evvivel.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.evvivel.android.global.EvviVelApplication;
import com.evvivel.android.provider.EvvivelContract;
import com.evvivel.android.util.DbUtils;
import com.evvivel.client.models.ProjectModel;
import com.evvivel.client.models.TaskModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Objects;

public class Project implements Persistable {
	/**
	 * Link between this project and a task, with a rate of its own. id is the link row id and
	 * stays null until the link has been saved. The constructor and setRate both turn a null rate
	 * into zero, so getRate never returns null.
	 */
	private class TaskAssignment {
		private Integer id;
		private Integer taskId;
		private Integer projectId;
		private BigDecimal rate;
		
		public TaskAssignment(Integer id, Integer taskId, Integer projectId, BigDecimal rate) {
			this.id = id;
			this.taskId = taskId;
			this.projectId = projectId;
			this.rate = rate != null ? rate : BigDecimal.ZERO;
		}

		public void setRate(BigDecimal rate) {
			this.rate = rate != null ? rate : BigDecimal.ZERO;
		}

		public BigDecimal getRate() {
			return rate;
		}
		
		public Integer getTaskId() {
			return taskId;
		}

		/**
		 * Rates compare with compareTo, so 5.0 and 5.00 count as equal. hashCode uses only taskId,
		 * which equal objects always share.
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof TaskAssignment)) {
				return false;
			}
			TaskAssignment that = (TaskAssignment) o;
			return Objects.equals(id, that.id) && Objects.equals(taskId, that.taskId) && Objects.equals(projectId, that.projectId) && rate.compareTo(that.rate) == 0;
		}

		@Override
		public int hashCode() {
			return taskId != null ? taskId.hashCode() : 0;
		}

		public Integer getId() {
			return id;
		}
	}
	
	/**
	 * Link row between this project and a staff member. A null id marks a link that save must
	 * insert rather than update.
	 */
	private class StaffAssignment {
		private Integer id;
		private Integer staffId;
		private Integer projectId;
		
		
		public StaffAssignment(Integer id, Integer staffId, Integer projectId) {
			this.id = id;
			this.staffId = staffId;
			this.projectId = projectId;
		}

		public Integer getId() {
			return id;
		}

		public Integer getProjectId() {
			return projectId;
		}

		public Integer getStaffId() {
			return staffId;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof StaffAssignment)) {
				return false;
			}
			StaffAssignment that = (StaffAssignment) o;
			return Objects.equals(id, that.id) && Objects.equals(staffId, that.staffId) && Objects.equals(projectId, that.projectId);
		}

		@Override
		public int hashCode() {
			return staffId != null ? staffId.hashCode() : 0;
		}
	}
	
	/**
	 * Link row between this project and a contractor, handled in save the same way as staff links:
	 * a null id means insert, otherwise update by id.
	 */
	private class ContractorAssignment {
		private Integer id;
		private Integer contractorId;
		private Integer projectId;
		
		public ContractorAssignment(Integer id, Integer contractorId, Integer projectId) {
			this.id = id;
			this.contractorId = contractorId;
			this.projectId = projectId;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof ContractorAssignment)) {
				return false;
			}
			ContractorAssignment that = (ContractorAssignment) o;
			return Objects.equals(id, that.id) && Objects.equals(contractorId, that.contractorId) && Objects.equals(projectId, that.projectId);
		}

		@Override
		public int hashCode() {
			return contractorId != null ? contractorId.hashCode() : 0;
		}

		public Integer getContractorId() {
			return contractorId;
		}

		public Integer getId() {
			return id;
		}

		public Integer getProjectId() {
			return projectId;
		}
	}
	
	/**
	 * localId is the provider row id and is null until the first save; isNew and every save branch
	 * key off it. remoteId holds the model's project id.
	 */
	private Integer localId;
	private Integer remoteId;
	
	private String name;
	private String description;
	
	private String billMethod;
	
	private BigDecimal rate;
	private BigDecimal hourBudget;
	private BigDecimal totalHours;
	private BigDecimal billableHours;
	private BigDecimal billedHours;
	
	private Integer clientId;
	private Integer projectManagerId;
	
	private boolean external;
	private boolean externalActive;
	
	/**
	 * Each kind of link keeps three lists: the assignment rows, the linked entities for display,
	 * and the assignments removed since loading. All three are null until the matching load method
	 * runs, and each isXLoaded check needs all three to be set.
	 */
	private ArrayList<TaskAssignment> taskAssignments;
	private ArrayList<Task> tasks;
	private ArrayList<TaskAssignment> removedTasks;
	
	private ArrayList<StaffAssignment> staffAssignments;
	private ArrayList<Staff> staffList;
	private ArrayList<StaffAssignment> removedStaff;
	
	private ArrayList<ContractorAssignment> contractorLinks;
	private ArrayList<Contractor> contractors;
	private ArrayList<ContractorAssignment> removedContractors;
	
	// copy of the loaded state, compared against to detect modifications
	private Project snapshot;
	
	/**
	 * The snapshot starts as a copy with zero rate and budget, so a blank project reports
	 * isModified false until a field changes.
	 */
	public Project() {
		this.rate = this.hourBudget = BigDecimal.ZERO;
		this.snapshot = new Project(this);
	}
	
	/**
	 * Copy used for snapshots. Scalar fields and the snapshot reference are shared, and the
	 * assignment lists are shallow clones. The entity and removed lists stay null, so the copy
	 * counts as not loaded. Because the copy shares the assignment objects themselves, an edit
	 * shows in isModified only when an assignment is replaced, not changed in place; setTaskRate
	 * replaces.
	 */
	private Project(Project other) {
		this.localId = other.localId;
		this.remoteId = other.remoteId;
		
		this.name = other.name;
		this.description = other.description;
		
		this.rate = other.rate;
		this.billMethod = other.billMethod;
		this.clientId = other.clientId;
		this.hourBudget = other.hourBudget;
		this.totalHours = other.totalHours;
		this.billableHours = other.billableHours;
		this.billedHours = other.billedHours;
		
		this.projectManagerId = other.projectManagerId;
		this.external = other.external;
		this.externalActive = other.externalActive;
		
		this.snapshot = other.snapshot;
		
		if (other.taskAssignments != null) {
			this.taskAssignments = (ArrayList<TaskAssignment>) other.taskAssignments.clone();
		}
		
		if (other.staffAssignments != null) {
			this.staffAssignments = (ArrayList<StaffAssignment>) other.staffAssignments.clone();
		}
		
		if (other.contractorLinks != null) {
			this.contractorLinks = (ArrayList<ContractorAssignment>) other.contractorLinks.clone();
		}
	}
	
	public Integer getLocalId() {
		return this.localId;
	}
	
	/**
	 * Unboxes remoteId, so calling this on a project that has no remote id yet throws
	 * NullPointerException.
	 */
	public int getRemoteId() {
		return this.remoteId;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public BigDecimal getRate() {
		return this.rate;
	}
	
	public void setRate(BigDecimal rate) {
		this.rate = rate != null ? rate : BigDecimal.ZERO;
	}
	
	/**
	 * A null budget or null hours read as zero here, and isOverBudget relies on that.
	 */
	public BigDecimal getHourBudget() {
		return this.hourBudget != null ? this.hourBudget : BigDecimal.ZERO;
	}
	
	public void setHourBudget(BigDecimal hourBudget) {
		this.hourBudget = hourBudget;
	}

	public BigDecimal getTotalHours() {
		return this.totalHours != null ? this.totalHours : BigDecimal.ZERO;
	}

	public BigDecimal getBilledHours() {
		return this.billedHours != null ? this.billedHours : BigDecimal.ZERO;
	}
	
	public String getBillMethod() {
		return this.billMethod;
	}
	
	/**
	 * Changing the bill method refills missing task rates. That step also loads the task links if
	 * they are not loaded yet, so the resolver must be usable.
	 */
	public void setBillMethod(ContentResolver resolver, String billMethod)
	{
		this.billMethod = billMethod;
		
		this.fillTaskRates(resolver);
	}
	
	public Integer getClientId() {
		return this.clientId;
	}
	
	public void setClientId(int clientId) {
		this.clientId = clientId;
	}
	
	public Integer getProjectManagerId() {
		return this.projectManagerId;
	}
	
	public void setProjectManagerId(int projectManagerId) {
		this.projectManagerId = projectManagerId;
	}
	
	public boolean isExternal() {
		return this.external;
	}
	
	public boolean isExternalActive() {
		return this.externalActive;
	}
	
	public boolean isInactiveExternal() {
		return this.isExternal() && !this.isExternalActive();
	}
	
	public boolean isActiveExternal() {
		return this.isExternal() && this.isExternalActive();
	}
	
	public boolean isNew() {
		return this.localId == null;
	}
	
	/**
	 * True when any field or loaded link list that equals compares differs from the snapshot. Link
	 * lists that were never loaded are null on both sides and compare equal.
	 */
	public boolean isModified() {
		return !equals(snapshot);
	}
	
	/**
	 * With a budget of 40 and 42 total hours, compareTo gives -1 and this returns true. A missing
	 * budget counts as zero, so any positive total is over budget.
	 */
	public boolean isOverBudget() {
		return this.getHourBudget().compareTo(this.getTotalHours()) < 0;
	}
	
	/**
	 * Client and manager ids are turned from the model's remote ids into local row ids through
	 * DbUtils.queryId. Tasks, contractors and staff named by the model are linked only when a
	 * local row is found; unknown ids are skipped. When called from fromModel the project has no
	 * localId, so each add call starts from empty link lists instead of reading link rows.
	 */
	public void fillFromModel(ContentResolver resolver, ProjectModel model) {
		this.remoteId = model.getProjectId();
		
		this.clientId = DbUtils.queryId(resolver, EvvivelContract.Client.CONTENT_URI, "client_id", model.getClientId());
		this.projectManagerId = DbUtils.queryId(resolver, EvvivelContract.Staff.CONTENT_URI, "staff_id", model.getProjectManagerId());
		
		this.name = model.getName();
		this.description = model.getDescription();
		
		this.billMethod = model.getBillMethod();
		this.rate = model.getRate();
		
		this.hourBudget = model.getHourBudget();
		this.totalHours = model.getTotalHours();
		this.billableHours = model.getBillableHours();
		this.billedHours = model.getBilledHours();
		
		// Missing flags default to a project that is not external and is active, the same defaults
		// readFromCursor uses.
		this.external = model.isExternal() != null ? model.isExternal() : false;
		this.externalActive = model.isExternalActive() != null ? model.isExternalActive() : true;
		
		Task t;
		
		for (TaskModel tm : model.getTasks()) {
			t = Task.queryByTaskId(resolver, tm.getTaskId());
			
			if (t != null) {
				this.addTask(resolver, t);
			}
		}
		
		Contractor c;
		
		for (Integer contractorId : model.getContractorIds()) {
			c = Contractor.fetchByContractorId(resolver, contractorId);
			
			if (c != null) {
				this.addContractor(resolver, c);
			}
		}
		
		Staff s;
		
		for (Integer staffId : model.getStaffIds()) {
			s = Staff.findByStaffId(resolver, staffId);
			
			if (s != null) {
				this.addStaff(resolver, s);
			}
		}
	}
	
	// gives task assignments without a rate the task's own rate, or zero for non-billable tasks
	private void fillTaskRates(ContentResolver resolver)
	{
		// Loading first makes sure taskAssignments and tasks are non-null before the loops run.
		this.loadTasks(resolver);
		
		for (TaskAssignment ta : this.taskAssignments)
		{
			// BigDecimal.equals also checks scale, so a rate stored as 0.00 does not match zero
			// here and keeps its value.
			if (ta.getRate() == null || ta.getRate().equals(BigDecimal.ZERO))
			{
				for (Task t : this.tasks)
				{
					// A rate is copied only from a task present in tasks. An assignment whose task
					// row was not loaded keeps its zero rate.
					if (ta.getTaskId().equals(t.getRowId()))
					{
						// A null billable flag counts as billable, so the task's own rate is
						// copied.
						if (t.getBillable() != null && !t.getBillable())
						{
							ta.setRate(BigDecimal.ZERO);
							break;
						}
						
						ta.setRate(t.getRate());
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Reads only the scalar columns of the current cursor row. Link lists are left alone, so they
	 * still load lazily later.
	 */
	public void readFromCursor(Cursor cursor) {
		this.localId = DbUtils.getNullableInt(cursor, "_id");
		this.remoteId = DbUtils.getNullableInt(cursor, "project_id");
		
		this.name = DbUtils.getString(cursor, "name");
		this.description = DbUtils.getString(cursor, "description");
		
		this.billMethod = DbUtils.getString(cursor, "bill_method");
		
		this.rate = DbUtils.getDecimal(cursor, "rate");
		this.hourBudget = DbUtils.getDecimal(cursor, "hour_budget");
		this.totalHours = DbUtils.getDecimal(cursor, "total_hours");
		this.billableHours = DbUtils.getDecimal(cursor, "billable_hours");
		this.billedHours = DbUtils.getDecimal(cursor, "billed_hours");
		
		this.clientId = DbUtils.getNullableInt(cursor, "client_id");
		this.projectManagerId = DbUtils.getNullableInt(cursor, "project_manager_id");
		
		this.external = DbUtils.getBoolean(cursor, "external", false);
		this.externalActive = DbUtils.getBoolean(cursor, "external_active", true);
	}
	
	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		
		if (this.remoteId != null) {
			values.put("project_id", this.remoteId);
		}
		
		values.put("client_id", this.clientId);
		values.put("project_manager_id", this.projectManagerId);
		
		values.put("name", this.name);
		values.put("description", this.description);
		
		values.put("bill_method", this.billMethod);
		
		values.put("external", this.external);
		values.put("external_active", this.externalActive);
		
		values.put("rate", this.rate != null ? this.rate.toPlainString() : null);
		values.put("hour_budget", this.hourBudget != null ? this.hourBudget.toString() : null);
		
		return values;
	}
	
	/**
	 * Builds one batch so the project row and its links are applied together. For a new project
	 * the project insert is operation 0, and every link insert back-references its result for
	 * project_id. For an existing project the row is updated by _id, and links are inserted,
	 * updated or deleted by their own ids. Returns localId, which for a new project is parsed from
	 * the inserted row's URI.
	 */
	public int save(ContentResolver resolver) throws RemoteException, OperationApplicationException {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		
		ContentValues values = this.toContentValues();
		
		if (this.localId == null) {
			values.put("state_create", 1);
			
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(EvvivelContract.Project.CONTENT_URI);
			builder.withValues(values);
			
			operations.add(builder.build());
			
			// Link lists that were never loaded stay null and produce no operations.
			if (this.taskAssignments != null) {
				for (TaskAssignment ta : this.taskAssignments) {
					operations.add(this.buildTaskInsert(ta));
				}
			}
			
			if (this.staffAssignments != null) {
				for (StaffAssignment sa : this.staffAssignments) {
					operations.add(this.buildStaffInsert(sa));
				}
			}
			
			if (this.contractorLinks != null) {
				for (ContractorAssignment ca : this.contractorLinks) {
					operations.add(this.buildContractorInsert(ca));
				}
			}
		} else {
			ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(EvvivelContract.Project.CONTENT_URI);
			builder.withSelection(BaseColumns._ID + " = ?", new String[] { this.localId.toString() });
			
			values.put("state_update", 1);
			builder.withValues(values);
			
			operations.add(builder.build());
			
			if (this.taskAssignments != null) {
				for (TaskAssignment ta : this.taskAssignments) {
					if (ta.getId() == null) {
						operations.add(this.buildTaskInsert(ta));
					} else {
						operations.add(this.buildTaskUpdate(ta));
					}
				}
			}
			
			// A removed link with no id was never stored, so there is no row to delete.
			if (this.removedTasks != null) {
				for (TaskAssignment ta : this.removedTasks) {
					if (ta.getId() != null) {
						operations.add(this.buildTaskDelete(ta));
					}
				}
			}
			
			if (this.staffAssignments != null) {
				for (StaffAssignment sa : this.staffAssignments) {
					if (sa.getId() == null) {
						operations.add(this.buildStaffInsert(sa));
					} else {
						operations.add(this.buildStaffUpdate(sa));
					}
				}
			}
			
			if (this.removedStaff != null) {
				for (StaffAssignment sa : this.removedStaff) {
					if (sa.getId() != null) {
						operations.add(this.buildStaffDelete(sa));
					}
				}
			}
			
			if (this.contractorLinks != null) {
				for (ContractorAssignment ca : this.contractorLinks) {
					if (ca.getId() == null) {
						operations.add(this.buildContractorInsert(ca));
					} else {
						operations.add(this.buildContractorUpdate(ca));
					}
				}
			}
			
			if (this.removedContractors != null) {
				for (ContractorAssignment ca : this.removedContractors) {
					if (ca.getId() != null) {
						operations.add(this.buildContractorDelete(ca));
					}
				}
			}
		}
		
		// Results come back in the same order as the operations, which is why results[0] belongs
		// to the project row.
		ContentProviderResult[] results = resolver.applyBatch("com.evvivel.android.provider.EvvivelProvider", operations);
		
		// Only a new project reads an id back; for an existing project results[0] is an update
		// result.
		if (results.length > 0 && this.localId == null) {
			this.localId = Integer.parseInt(results[0].uri.getLastPathSegment());
		}
		
		// Links are reloaded on next use, so they carry their row ids and the project id.
		this.taskAssignments = this.snapshot.taskAssignments = null;
		this.staffAssignments = this.snapshot.staffAssignments = null;
		this.contractorLinks = this.snapshot.contractorLinks = null;
		
		// The entity and removed lists are not cleared. Still, each isXLoaded check fails once its
		// assignment list is null, so the next load rebuilds all three.
		return this.localId;
	}
	
	/**
	 * Adding twice has no extra effect: a link or entity with the same row id is not added again.
	 * A task removed earlier is taken off removedTasks, so save no longer deletes it. A new link
	 * gets a null id and the task's own rate.
	 */
	public void addTask(ContentResolver resolver, Task task) {
		if (task == null) {
			throw new IllegalArgumentException("Task argument cannot be null");
		}
		
		this.loadTasks(resolver);
		
		boolean taskExists = false;
		
		for (TaskAssignment ta : this.taskAssignments) {
			if (task.getRowId().equals(ta.getTaskId())) {
				taskExists = true;
				break;
			}
		}
		
		if (!taskExists) {
			this.taskAssignments.add(new TaskAssignment(null, task.getRowId(), this.remoteId, task.getRate()));
		}
		
		for (TaskAssignment ta : this.removedTasks) {
			if (ta.getTaskId().equals(task.getRowId()))
			{	
				// Removing inside the for-each works only because the loop breaks at once; going
				// on would throw ConcurrentModificationException.
				this.removedTasks.remove(ta);
				break;
			}
		}
		
		taskExists = false;
		
		for (Task t : this.tasks) {
			if (task.getRowId().equals(t.getRowId()))
			{
				taskExists = true;
				break;
			}
		}
		
		if (!taskExists) {
			this.tasks.add(task);
		}
	}
	
	/**
	 * Rates apply only under the task-rate bill method. Any other method, and any task not linked
	 * to this project, gives zero.
	 */
	public BigDecimal getTaskRate(ContentResolver resolver, Task task) {
		if (task == null) {
			throw new IllegalArgumentException("Task argument cannot be null");
		}
		
		if (!"task-rate".equals(this.billMethod)) {
			return BigDecimal.ZERO;
		}
		
		this.loadTasks(resolver);
		
		for (TaskAssignment ta : this.taskAssignments) {
			if (ta.getTaskId().equals(task.getRowId()))
			{
				return ta.getRate();
			}
		}
		
		return BigDecimal.ZERO;
	}
	
	/**
	 * The matching assignment is replaced by a new object, not changed in place, because the
	 * snapshot list shares the old objects and isModified would miss an in-place change. A null
	 * rate becomes zero, and a task with no link is ignored.
	 */
	public void setTaskRate(ContentResolver resolver, Task task, BigDecimal rate) {
		this.loadTasks(resolver);
		
		for (TaskAssignment ta : this.taskAssignments) {
			if (ta.getTaskId().equals(task.getRowId())) {
				this.taskAssignments.set(this.taskAssignments.indexOf(ta), new TaskAssignment(ta.getId(), ta.getTaskId(), ta.projectId, rate));
				break;
			}
		}
	}
	
	/**
	 * The link moves from taskAssignments to removedTasks so that save can delete its row, and the
	 * task leaves the display list. A task with no link leaves both assignment lists as they were.
	 */
	public void removeTask(ContentResolver resolver, Task task) {
		if (task == null) {
			throw new IllegalArgumentException("Task argument cannot be null");
		}
		
		this.loadTasks(resolver);
		
		TaskAssignment ta;
		
		for (int i = 0; i < this.taskAssignments.size(); ++i) {
			ta = this.taskAssignments.get(i);
			
			if (task.getRowId().equals(ta.getTaskId()))
			{	
				this.taskAssignments.remove(i);
				this.removedTasks.add(ta);
				break;
			}
		}
		
		for (Task t : this.tasks) {
			if (task.getRowId().equals(t.getRowId())) {
				this.tasks.remove(t);
				break;
			}
		}
	}
	
	/**
	 * Staff links follow the same rules as addTask: matched by staff id, added once, and taken off
	 * removedStaff if removed earlier. New links carry this project's localId. For an unsaved
	 * project that id is null, and buildStaffInsert uses the back reference instead.
	 */
	public void addStaff(ContentResolver resolver, Staff staff) {
		if (staff == null) {
			throw new IllegalArgumentException("Staff argument cannot be null");
		}
		
		this.loadStaff(resolver);
		
		boolean staffExists = false;
		
		for (StaffAssignment s : this.staffAssignments) {
			if (s.getStaffId().equals(staff.getId()))
			{
				staffExists = true;
				break;
			}
		}
		
		if (!staffExists) {
			this.staffAssignments.add(new StaffAssignment(null, staff.getId(), this.localId));
		}
		
		for (StaffAssignment sa : this.removedStaff) {
			if (sa.getStaffId().equals(staff.getId()))
			{
				this.removedStaff.remove(sa);
				break;
			}
		}
		
		staffExists = false;
		
		for (Staff s : this.staffList) {
			if (s.getId().equals(staff.getId()))
			{
				staffExists = true;
				break;
			}
		}
		
		if (!staffExists) {
			this.staffList.add(staff);
		}
	}
	
	/**
	 * The link found by staff id moves to removedStaff so save deletes its row, and the matching
	 * entity is dropped from staffList.
	 */
	public void removeStaff(ContentResolver resolver, Staff staff) {
		if (staff == null) {
			throw new IllegalArgumentException("Staff argument cannot be null");
		}
		
		this.loadStaff(resolver);
		
		StaffAssignment staffAssignment = null;
		
		for (StaffAssignment sa : this.staffAssignments) {
			if (sa.getStaffId().equals(staff.getId())) {
				staffAssignment = sa;
				break;
			}
		}
		
		this.staffAssignments.remove(staffAssignment);
		this.removedStaff.add(staffAssignment);
		
		Staff staffItem = null;
		
		for (Staff s : this.staffList) {
			if (staff.getId().equals(s.getId())) {
				staffItem = s;
				break;
			}
		}
		
		this.staffList.remove(staffItem);
	}
	
	/**
	 * Same flow as addStaff, keyed by contractor id and using contractorLinks, removedContractors
	 * and contractors.
	 */
	public void addContractor(ContentResolver resolver, Contractor contractor) {
		if (contractor == null) {
			throw new IllegalArgumentException("Contractor argument cannot be null");
		}
		
		this.loadContractors(resolver);
		
		boolean contractorExists = false;
		
		for (ContractorAssignment ca : this.contractorLinks) {
			if (ca.getContractorId().equals(contractor.getId()))
			{
				contractorExists = true;
				break;
			}
		}
		
		if (!contractorExists) {
			this.contractorLinks.add(new ContractorAssignment(null, contractor.getId(), this.localId));
		}
		
		for (ContractorAssignment ca : this.removedContractors) {
			if (ca.getContractorId().equals(contractor.getId()))
			{
				this.removedContractors.remove(ca);
				break;
			}
		}
		
		contractorExists = false;
		
		for (Contractor c : this.contractors) {
			if (c.getId().equals(contractor.getId()))
			{
				contractorExists = true;
				break;
			}
		}
		
		if (!contractorExists) {
			this.contractors.add(contractor);
		}
	}
	
	/**
	 * Moves the matching contractor link to removedContractors for deletion on save and drops the
	 * contractor from the display list.
	 */
	public void removeContractor(ContentResolver resolver, Contractor contractor) {
		if (contractor == null) {
			throw new IllegalArgumentException("Contractor argument cannot be null");
		}
		
		this.loadContractors(resolver);
		
		ContractorAssignment contractorAssignment = null;
		
		for (ContractorAssignment ca : this.contractorLinks) {
			if (ca.getContractorId().equals(contractor.getId())) {
				contractorAssignment = ca;
				break;
			}
		}
		
		this.contractorLinks.remove(contractorAssignment);
		this.removedContractors.add(contractorAssignment);
		
		Contractor contractorItem = null;
		
		for (Contractor c : this.contractors) {
			if (contractor.getId().equals(c.getId())) {
				contractorItem = c;
				break;
			}
		}
		
		this.contractors.remove(contractorItem);
	}
	
	/**
	 * The snapshot is read from the same cursor row instead of being copied, so both hold equal
	 * but separate values. The cursor must already sit on a row.
	 */
	public static Project fromCursor(Cursor cursor) {
		if (cursor == null) {
			throw new IllegalArgumentException("Cursor cannot be null");
		}
		
		Project project = new Project();
		
		project.readFromCursor(cursor);
		project.snapshot = new Project();
		project.snapshot.readFromCursor(cursor);
		
		return project;
	}
	
	/**
	 * The model is applied twice, once for the project and once for its snapshot. Each lookup in
	 * fillFromModel therefore runs twice, and both sides start with equal links, so a fresh
	 * project is unmodified.
	 */
	public static Project fromModel(ContentResolver resolver, ProjectModel model) {
		Project project = new Project();
		
		project.fillFromModel(resolver, model);
		project.snapshot = new Project();
		project.snapshot.fillFromModel(resolver, model);
		
		return project;
	}
	
	/**
	 * Returns null for a null id or when no row has that _id; the cursor is closed on every other
	 * path.
	 */
	public static Project findById(ContentResolver resolver, Integer projectId) {
		if (projectId == null) {
			return null;
		}
		
		Cursor cursor = resolver.query(EvvivelContract.Project.CONTENT_URI, null, BaseColumns._ID + " = ?", new String[] { Integer.toString(projectId) }, null);
		
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			
			return Project.fromCursor(cursor);
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Counts only projects accepted by queryProjectIds, so inactive external projects are left
	 * out.
	 */
	public static int countForStaff(ContentResolver resolver, int staffId) {
		return Project.getProjectIdsForStaff(resolver, staffId).length;
	}
	
	/**
	 * First collects the accepted project ids, then selects staff-project links limited to those
	 * ids and to this staff member. The array is sized from the cursor count, so each row fills
	 * one slot.
	 */
	public static int[] getProjectIdsForStaff(ContentResolver resolver, int staffId) {
		int[] acceptedIds = queryProjectIds(resolver);
		
		Cursor cursor = resolver.query(EvvivelContract.StaffProject.CONTENT_URI, new String[] { "project_id" }, DbUtils.buildInClause("project_id", acceptedIds) + " AND staff_id = ?", new String[] { Integer.toString(staffId) }, null);
		int[] ids = new int[cursor.getCount()];
		
		try {
			for (int i = 0; cursor.moveToNext(); ++i) {
				ids[i] = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		
		return ids;
	}
	
	// ids of all projects except inactive external ones
	private static int[] queryProjectIds(ContentResolver resolver) {
		// The arguments pair up as (0,0), (0,1) and (1,1) for external and external_active, so the
		// one pair left out is external 1 with active 0.
		Cursor projectCursor = resolver.query(EvvivelContract.Project.CONTENT_URI, null, "(external = ? AND external_active = ?) OR (external = ? AND external_active =?) OR (external = ? AND external_active =?) OR external_active IS NULL", new String[] { "0", "0", "0", "1", "1", "1" }, null);
		
		int[] acceptedIds = new int[projectCursor.getCount()];
		
		try {
			for (int i = 0; projectCursor.moveToNext(); ++i) {
				acceptedIds[i] = projectCursor.getInt(projectCursor.getColumnIndex(BaseColumns._ID));
			}
		} finally {
			projectCursor.close();
		}
		
		return acceptedIds;
	}
	
	/**
	 * count(*) returns a single row, read after moveToFirst. A null clientId throws
	 * NullPointerException when unboxed for the argument.
	 */
	public static int countByClient(ContentResolver resolver, Integer clientId) {
		String[] projection = new String[] { "count(*)" };
		Cursor cursor = resolver.query(EvvivelContract.Project.CONTENT_URI, projection, "client_id = ?", new String[] { Integer.toString(clientId) }, null);
		
		try {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * BigDecimal fields use compareTo, so 1.0 and 1.00 match. A null name and an empty name also
	 * match. Assignment lists compare element by element, and the assignment classes compare
	 * their fields.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || Project.class != o.getClass())
			return false;
		
		Project that = (Project) o;
		
		if (remoteId != null ? !remoteId.equals(that.remoteId) : that.remoteId != null)
			return false;
		if (!TextUtils.isEmpty(this.name) ? !this.name.equals(that.name) : !TextUtils.isEmpty(that.name))
			return false;
		if (description != null ? !description.equals(that.description) : that.description != null)
			return false;
		if (billMethod != null ? !billMethod.equals(that.billMethod) : that.billMethod != null)
			return false;
		if (rate != null ? rate.compareTo(that.rate) != 0 : that.rate != null)
			return false;
		if (hourBudget != null ? hourBudget.compareTo(that.hourBudget) != 0 : that.hourBudget != null)
			return false;
		if (totalHours != null ? totalHours.compareTo(that.totalHours) != 0 : that.totalHours != null)
			return false;
		if (billableHours != null ? billableHours.compareTo(that.billableHours) != 0 : that.billableHours != null)
			return false;
		if (clientId != null ? !clientId.equals(that.clientId) : that.clientId != null)
			return false;
		if (projectManagerId != null ? !projectManagerId.equals(that.projectManagerId) : that.projectManagerId != null)
			return false;
		if (external != that.external)
			return false;
		if (externalActive != that.externalActive)
			return false;
		// Link lists use ArrayList.equals, so order matters: the same links in a different order
		// count as a change.
		if (taskAssignments != null ? !taskAssignments.equals(that.taskAssignments) : that.taskAssignments != null)
			return false;
		if (staffAssignments != null ? !staffAssignments.equals(that.staffAssignments) : that.staffAssignments != null)
			return false;
		if (contractorLinks != null ? !contractorLinks.equals(that.contractorLinks) : that.contractorLinks != null)
			return false;
		
		return true;
	}
	
	private ContentProviderOperation buildStaffInsert(StaffAssignment sa) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(EvvivelContract.StaffProject.CONTENT_URI);
		builder.withValue("staff_id", sa.getStaffId());
		
		// a new project takes its id from the result of the first operation in the batch
		if (this.localId == null) {
			builder.withValueBackReference("project_id", 0);
		} else {
			builder.withValue("project_id", this.localId);
		}
		
		return builder.build();
	}
	
	/**
	 * Rewrites both columns of a stored staff link, found by its _id. The project id comes from
	 * the assignment, which got it when loaded.
	 */
	private ContentProviderOperation buildStaffUpdate(StaffAssignment sa) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(EvvivelContract.StaffProject.CONTENT_URI);
		builder.withSelection(BaseColumns._ID + " = ?", new String[] { sa.getId().toString() });
		builder.withValue("staff_id", sa.getStaffId());
		builder.withValue("project_id", sa.getProjectId());
		
		return builder.build();
	}
	
	private ContentProviderOperation buildStaffDelete(StaffAssignment sa) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(EvvivelContract.StaffProject.CONTENT_URI);
		builder.withSelection(BaseColumns._ID + " = ?", new String[] { sa.getId().toString() });
		
		return builder.build();
	}
	
	/**
	 * Uses the same back-reference rule as buildStaffInsert. The rate is written with
	 * toPlainString, so it is never in exponent form.
	 */
	private ContentProviderOperation buildTaskInsert(TaskAssignment ta) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(EvvivelContract.ProjectTask.CONTENT_URI);
		builder.withValue("task_id", ta.getTaskId());
		builder.withValue("rate", ta.getRate().toPlainString());
		
		if (this.localId == null) {
			builder.withValueBackReference("project_id", 0);
		} else {
			builder.withValue("project_id", this.localId);
		}
		
		return builder.build();
	}
	
	/**
	 * Only the rate can change on a stored task link, so the update writes just that column.
	 */
	private ContentProviderOperation buildTaskUpdate(TaskAssignment ta) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(EvvivelContract.ProjectTask.CONTENT_URI);
		builder.withSelection(BaseColumns._ID + " = ?", new String[] { ta.getId().toString() });
		builder.withValue("rate", ta.getRate().toPlainString());
		
		return builder.build();
	}
	
	private ContentProviderOperation buildTaskDelete(TaskAssignment ta) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(EvvivelContract.ProjectTask.CONTENT_URI);
		builder.withSelection(BaseColumns._ID + " = ?", new String[] { ta.getId().toString() });
		
		return builder.build();
	}
	
	private ContentProviderOperation buildContractorInsert(ContractorAssignment ca) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(EvvivelContract.ContractorProject.CONTENT_URI);
		builder.withValue("contractor_id", ca.getContractorId());
		
		if (this.localId == null) {
			builder.withValueBackReference("project_id", 0);
		} else {
			builder.withValue("project_id", this.localId);
		}
		
		return builder.build();
	}
	
	private ContentProviderOperation buildContractorUpdate(ContractorAssignment ca) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(EvvivelContract.ContractorProject.CONTENT_URI);
		builder.withSelection(BaseColumns._ID + " = ?", new String[] { ca.getId().toString() });
		builder.withValue("contractor_id", ca.getContractorId());
		builder.withValue("project_id", ca.getProjectId());
		
		return builder.build();
	}
	
	private ContentProviderOperation buildContractorDelete(ContractorAssignment ca) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(EvvivelContract.ContractorProject.CONTENT_URI);
		builder.withSelection(BaseColumns._ID + " = ?", new String[] { ca.getId().toString() });
		
		return builder.build();
	}
	
	/**
	 * Does nothing once loaded. Otherwise it creates all three task lists and, for a saved
	 * project, fills the assignments from link rows ordered by _id. The snapshot gets a clone of
	 * the loaded assignments, so loading alone is not a change. Task entities come from one IN
	 * query sorted by name, so tasks can be in a different order from taskAssignments.
	 */
	private void loadTasks(ContentResolver resolver) {
		if (this.isTasksLoaded()) {
			return;
		}
		
		this.taskAssignments = new ArrayList<TaskAssignment>();
		this.tasks = new ArrayList<Task>();
		this.removedTasks = new ArrayList<TaskAssignment>();
		
		// An unsaved project has no link rows. Returning here also leaves the snapshot untouched,
		// which matters in the Project(ContentResolver) constructor, where snapshot is still null.
		if (this.localId == null) {
			return;
		}
		
		Cursor cursor = resolver.query(EvvivelContract.ProjectTask.CONTENT_URI, null, "project_id = ?", new String[] { Integer.toString(this.localId) }, BaseColumns._ID);
		int[] ids = new int[cursor.getCount()];
		
		try {
			for (int i = 0; cursor.moveToNext(); ++i) {
				int assignmentId = DbUtils.getInt(cursor, BaseColumns._ID);
				int taskId = DbUtils.getInt(cursor, "task_id");
				BigDecimal rate = DbUtils.getDecimal(cursor, "rate");
				
				ids[i] = taskId;
				this.taskAssignments.add(new TaskAssignment(assignmentId, taskId, this.localId, rate));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		this.snapshot.taskAssignments = (ArrayList<TaskAssignment>) this.taskAssignments.clone();
		
		// With no links the IN query is skipped and tasks stays empty.
		if (ids.length > 0) {
			cursor = resolver.query(EvvivelContract.Task.CONTENT_URI, null, DbUtils.buildInClause(BaseColumns._ID, ids), null, "name asc");
			
			try {
				while (cursor.moveToNext()) {
					this.tasks.add(Task.fromCursor(cursor));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * Same pattern as loadTasks for staff links, with no ordering on either query.
	 */
	private void loadStaff(ContentResolver resolver) {
		if (this.isStaffLoaded()) {
			return;
		}
		
		this.staffList = new ArrayList<Staff>();
		this.staffAssignments = new ArrayList<StaffAssignment>();
		this.removedStaff = new ArrayList<StaffAssignment>();
		
		if (this.localId == null) {
			return;
		}
		
		Cursor cursor = resolver.query(EvvivelContract.StaffProject.CONTENT_URI, null, "project_id = ?", new String[] { Integer.toString(this.localId) }, null);
		int[] ids = new int[cursor.getCount()];
		
		try {
			for (int i = 0; cursor.moveToNext(); ++i) {
				int assignmentId = DbUtils.getInt(cursor, BaseColumns._ID);
				int staffId = DbUtils.getInt(cursor, "staff_id");
				
				ids[i] = staffId;
				this.staffAssignments.add(new StaffAssignment(assignmentId, staffId, this.localId));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		this.snapshot.staffAssignments = (ArrayList<StaffAssignment>) this.staffAssignments.clone();
		
		if (ids.length > 0) {
			cursor = resolver.query(EvvivelContract.Staff.CONTENT_URI, null, DbUtils.buildInClause(BaseColumns._ID, ids), null, null);
			
			try {
				while (cursor.moveToNext()) {
					this.staffList.add(Staff.fromCursor(cursor));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * Same pattern as loadTasks for contractor links, with no ordering on either query.
	 */
	private void loadContractors(ContentResolver resolver) {
		if (this.isContractorsLoaded()) {
			return;
		}
		
		this.contractors = new ArrayList<Contractor>();
		this.contractorLinks = new ArrayList<ContractorAssignment>();
		this.removedContractors = new ArrayList<ContractorAssignment>();
		
		if (this.localId == null) {
			return;
		}
		
		Cursor cursor = resolver.query(EvvivelContract.ContractorProject.CONTENT_URI, null, "project_id = ?", new String[] { Integer.toString(this.localId) }, null);
		int[] ids = new int[cursor.getCount()];
		
		try {
			for (int i = 0; cursor.moveToNext(); ++i) {
				int assignmentId = DbUtils.getInt(cursor, BaseColumns._ID);
				int taskId = DbUtils.getInt(cursor, "contractor_id");
				
				ids[i] = taskId;
				this.contractorLinks.add(new ContractorAssignment(assignmentId, taskId, this.localId));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		this.snapshot.contractorLinks = (ArrayList<ContractorAssignment>) this.contractorLinks.clone();
		
		if (ids.length > 0) {
			cursor = resolver.query(EvvivelContract.Contractor.CONTENT_URI, null, DbUtils.buildInClause(BaseColumns._ID, ids), null, null);
			
			try {
				while (cursor.moveToNext()) {
					this.contractors.add(Contractor.fromCursor(cursor));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * All three lists must exist. save clears only the assignment list, and that alone forces a
	 * reload.
	 */
	private boolean isTasksLoaded() {
		return this.tasks != null && this.taskAssignments != null && this.removedTasks != null;
	}
	
	private boolean isStaffLoaded() {
		return this.staffList != null && this.staffAssignments != null && this.removedStaff != null;
	}
	
	private boolean isContractorsLoaded() {
		return this.contractors != null && this.contractorLinks != null && this.removedContractors != null;
	}
	
	/**
	 * Ids come from the assignments, in their order, not from the loaded Task entities.
	 */
	public int[] getTaskIds(ContentResolver resolver) {
		this.loadTasks(resolver);
		
		int[] ts = new int[this.taskAssignments.size()];
		int i = 0;
		
		for (TaskAssignment ta : this.taskAssignments) {
			ts[i] = ta.getTaskId();
			++i;
		}
		
		return ts;
	}
	
	/**
	 * Returns the live list, so a caller changing it directly bypasses the addStaff and
	 * removeStaff bookkeeping.
	 */
	public ArrayList<Staff> getStaff(ContentResolver resolver) {
		this.loadStaff(resolver);
		
		return this.staffList;
	}
	
	public ArrayList<Task> getTasks(ContentResolver resolver) {
		this.loadTasks(resolver);
		
		return this.tasks;
	}
	
	public ArrayList<Contractor> getContractors(ContentResolver resolver) {
		this.loadContractors(resolver);
		
		return this.contractors;
	}
	
	/**
	 * Returns a currency code: the client's, or the system settings' when no client row loads, or
	 * null when neither loads.
	 */
	public String getClientName(ContentResolver resolver) {
		Client client = Client.loadById(resolver, this.clientId);

		if (client == null) {
			SystemSettings systemSettings = SystemSettings.load(resolver);

			if (systemSettings != null) {
				return systemSettings.getCurrencyCode();
			}

			return null;
		}

		return client.getCurrencyCode();
	}
	
	/**
	 * Starts a new task-rate project managed and staffed by the session's current staff member,
	 * and links it to every task row. snapshot stays unset until the end, so the steps before rely
	 * on the load methods not touching it for an unsaved project. Copying at the end makes the
	 * prefilled links part of the baseline, so the project is unmodified until edited.
	 */
	public Project(ContentResolver resolver) {
		this.rate = this.hourBudget = BigDecimal.ZERO;
		this.clientId = 0;
		
		Cursor cursor = null;
		Staff me = EvviVelApplication.getInstance().getSession().getCurrentStaff();
		
		// No tasks are linked yet, so the rate fill inside setBillMethod finds no assignments and
		// only sets up empty task lists.
		this.setBillMethod(resolver, "task-rate");
		this.setProjectManagerId(me.getId());
		this.addStaff(resolver, me);
		
		cursor = resolver.query(EvvivelContract.Task.CONTENT_URI, null, null, null, null);
		Task[] tasks = Task.fromCursorArray(cursor);
		
		// Each task joins with its own rate, since addTask passes task.getRate() into the new
		// assignment.
		for (Task task : tasks) {
			this.addTask(resolver, task);
		}
		
		this.snapshot = new Project(this);
	}
}

/*
 * Wraps a DBAdapter in static helpers, most of which open their own connection, run one query or
 * change, close the cursor and connection in finally, and print errors instead of throwing them.
 * One group keeps string cache entries in tf_data_cache, keyed by datestring and classname.
 * Another group reads any table into strings, maps and lists. In those reads, getResultCols turns
 * column expressions into map keys and parseParameters turns filter maps into where clauses.
 * Writes from maps or lists go through saveOrUpdate, which picks a key column from a fixed list to
 * choose between update and insert. The helpers that take a DBAdapter leave opening and closing it
 * to the caller.
 */
package org.brisarex.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brisarex.android.db.DBAdapter;

public class DBUtil {
	
	/**
	 * <p>方法描述：从缓存中读取出缓存,由于是所有缓存信息共享一个表,所以使用类名(type)和日期(date)方式进行区分.
	 * <p>日期(date)变量用于区分相同缓存内容的不同版本,比如字典表更新版本号等.未读取出缓存时返回null;
	 * <p>若modifyTime为null,此缓存为无更新时间缓存.
	 * <p>异常处理:异常在方法内捕获并打印,不向外抛出
	 * @param context 当前的application标识
	 * @param date 要获取的缓存的页面标记，或数据库更新时间(通常一个标记对应一个缓存) 
	 * @param type  缓存所属的类名(类名可自定义)
	 * @param modifyTime 缓存相关数据库的更新时间
	 */
	public static String getCache(Context context,String date,String type,String modifyTime){
		String json=null;
		Cursor cr=null;
		DBAdapter adapter=null;
		
		try {
			adapter=new DBAdapter(context).open();
			// A null modifyTime drops the modifytime filter entirely, so any stored version for
			// this date and type can match. The Map overload of putCache instead matches a null
			// modifyTime with IS NULL.
			if(modifyTime==null){
				cr=adapter.list("tf_data_cache",
						new String[]{"content"},
						"datestring=? and classname=?",
						new String[]{date,type},
						null
				);
			}else{
				cr=adapter.list("tf_data_cache",
						new String[]{"content"},
						"datestring=? and classname=? and modifytime=?",
						new String[]{date,type,modifyTime},
						null
				);
			}
			// Only the first row is read. Null is returned when nothing matches or the query
			// fails.
			if(cr.moveToFirst()){
				json=cr.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cr!=null)cr.close();
			if(adapter!=null)adapter.close();
		}
		return json;
	}
	
	/**
	 * Passes the table name to the adapter's one-argument delete; any failure is printed and the
	 * method returns normally.
	 */
	public static void clearTable(Context context,String table){
		DBAdapter adapter=null;
		
		try {
			adapter=new DBAdapter(context).open();
			adapter.delete(table);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(adapter!=null)adapter.close();
		}
	}
	
	/**
	 * <p>方法描述：往缓存中放缓存内容,由于是所有缓存信息共享一个表,所以使用类名(type)和日期(date)方式进行区分.
	 * <p>日期(date)变量用于区分相同缓存内容的不同版本,比如字典表更新版本号等.缓存中已存在相同类名和日期的
	 * <p>缓存,则此缓存会被新缓存所覆盖, 若modifyTime为null,此缓存为无更新时间缓存.
	 * <p>异常处理:异常在方法内捕获并打印,不向外抛出
	 * @param context 当前的application标识
	 * @param date 要获取的缓存的页面标记，或数据库更新时间(通常一个标记对应一个缓存) 
	 * @param json 页面数据(缓存)
	 * @param type  缓存所属的类名(类名可自定义)
	 * @param modifyTime 缓存相关数据库的更新时间
	 */
	public static void putCache(Context context,String date,String json,String type,String modifyTime){
		DBAdapter adapter=null;
		
		Cursor cr=null;
		
		try {
			adapter=new DBAdapter(context).open();
			// The lookup matches on date and type only. An existing entry is overwritten whatever
			// modifytime it holds, and its modifytime is replaced by the new value, null included.
			cr=adapter.list("tf_data_cache",new String[]{"datestring"},"datestring=? AND classname=?",new String[]{date,type},null);
			
			ContentValues cv=new ContentValues();
			cv.put("datestring",date);
			cv.put("content", json);
			cv.put("classname",type);
			cv.put("modifytime",modifyTime);
			if(cr.moveToFirst()){
				adapter.update("tf_data_cache",cv,"datestring=? AND classname=?",new String[]{date,type});
			}else{
				adapter.insert("tf_data_cache",cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cr!=null)cr.close();
			if(adapter!=null)adapter.close();
		}
	}
	
	/**
	 * <p>方法描述：往缓存中放缓存内容,由于是所有缓存信息共享一个表,所以使用类名(type)和日期(date)方式进行区分.
	 * <p>日期(date)变量用于区分相同缓存内容的不同版本,比如字典表更新版本号等.缓存中已存在相同类名和日期的
	 * <p>缓存,则此缓存会被新缓存所覆盖, 若modifyTime为null,此缓存为无更新时间缓存.
	 * <p>异常处理:异常在方法内捕获并打印,不向外抛出
	 * @param context 当前的application标识
	 * @param data 要放入缓存的数据
	 * @param type  缓存所属的类名(类名可自定义)
	 * @param modifyTime 缓存相关数据库的更新时间
	 */
	public static void putCache(Context context,Map<String,String> data,String type,String modifyTime){
		Cursor cr=null;
		DBAdapter adapter=null;
		
		try {
			// Each validation failure throws into the catch below, so a bad argument is only
			// printed and nothing is written.
			if(type==null)throw new Exception("Argument[type] of method[putCache] cann't be null.");
			type=type.trim();
			if(type.equals(""))throw new Exception("Argument[type] of method[putCache] cann't be empty.");

			if(data==null)throw new Exception("Argument[data] of method[putCache] cann't be null.");
			// The entry key comes from the map's own datestring value. It is trimmed and written
			// back into the map so that the stored JSON and the datestring column agree. Example:
			// data {datestring:' 7 '} stores datestring '7' and content holding '7'.
			String date=data.get("datestring");
			if(date==null||date.trim().equals(""))throw new Exception("Argument[data._id] of method[putCache] cann't be empty.");
			date=date.trim();
			data.put("datestring",date);
			
			adapter=new DBAdapter(context).open();
			// Unlike the String overload, modifyTime is part of the match here. The same date and
			// type with a different modifyTime therefore inserts a new row instead of overwriting.
			// A null modifyTime matches the rows stored without one.
			String where="datestring=? AND classname=? AND "+(modifyTime==null?"modifytime IS NULL":"modifytime=?");
			String[] args=modifyTime==null?new String[]{date,type}:new String[]{date,type,modifyTime};
			cr=adapter.list("tf_data_cache",new String[]{"datestring"},where,args,null);
			
			ContentValues cv=new ContentValues();
			cv.put("datestring",date);
			// The whole map, datestring included, is serialized as the content; the list form of
			// getCache turns it back into a map.
			cv.put("content", JSONUtil.map2json(data));
			cv.put("classname",type);
			cv.put("modifytime",modifyTime);
			if(cr.moveToFirst()){
				adapter.update("tf_data_cache",cv,where,args);
			}else{
				adapter.insert("tf_data_cache",cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cr!=null)cr.close();
			if(adapter!=null)adapter.close();
		}
	}
	
	/**
	 * <p>方法描述：读取某一类名(type)下的所有缓存,按日期排序,每条缓存附加ROWNUM序号.
	 * <p>异常处理:异常在方法内捕获并打印,不向外抛出
	 * @param context 当前的application标识
	 * @param type  缓存所属的类名(类名可自定义)
	 * @param modifyTime 缓存相关数据库的更新时间(未使用)
	 */
	public static List<Map<String,String>> getCache(Context context,String type,String modifyTime){
		List<Map<String,String>> dataList=
				new ArrayList<Map<String,String>>();
		Cursor cr=null;
		DBAdapter adapter=null;
		
		try {
			if(type==null)throw new Exception("Argument[type] of method[getCache] cann't be null.");
			type=type.trim();
			if(type.equals(""))throw new Exception("Argument[type] of method[getCache] cann't be empty.");

			adapter=new DBAdapter(context).open();
			// All entries of this type are read in datestring order, whatever their modifytime.
			cr=adapter.list("tf_data_cache",new String[]{"content"},"classname=?",new String[]{type},"datestring");

			if(cr.moveToFirst()){
				int rownum=1;
				do{
					String json=cr.getString(0);
					Map<String,String> data=JSONUtil.json2map(json);

					// ROWNUM counts from 1 in datestring order and overwrites any ROWNUM key
					// already in the stored JSON. If parsing fails partway, the rows gathered so
					// far are still returned.
					data.put("ROWNUM",String.valueOf(rownum++));
					dataList.add(data);
				}while(cr.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cr!=null)cr.close();
			if(adapter!=null)adapter.close();
		}
		
		return dataList;
	}
	
	/**
	 * <p>方法描述：从缓存中删除指定类名(type)和日期(date)的缓存.
	 * <p>异常处理:异常在方法内捕获并打印,不向外抛出
	 * @param context 当前的application标识
	 * @param date 要删除的缓存的页面标记，或数据库更新时间(通常一个标记对应一个缓存) 
	 * @param type  缓存所属的类名(类名可自定义) 
	 */
	public static void removeCache(Context context,String date,String type){
		DBAdapter adapter=null;
		
		try {
			if(type==null)throw new Exception("Argument[type] of method[putCache] cann't be null.");
			type=type.trim();
			if(type.equals(""))throw new Exception("Argument[type] of method[putCache] cann't be empty.");

			// Unlike clearCache, date must be non-blank and is trimmed before matching, and type
			// is trimmed too.
			if(date==null||date.trim().equals(""))throw new Exception("Argument[data._id] of method[putCache] cann't be empty.");
			date=date.trim();

			adapter=new DBAdapter(context).open();
			adapter.delete("tf_data_cache","datestring=? and classname=?",new String[]{date,type});
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(adapter!=null)adapter.close();
		}
	}
	
	/**
	 * <p>方法描述：清除缓存中某一类别下指定日期(date)的缓存.
	 * <p>异常处理:异常在方法内捕获并打印,不向外抛出
	 * @param context 当前的application标识
	 * @param date 要清除的缓存的页面标记，或数据库更新时间
	 * @param type  缓存所属的类名(类名可自定义) 
	 */
	public static void clearCache(Context context,String date,String type){
		DBAdapter adapter=null;
		
		try {
			if(type==null)throw new Exception("Argument[type] of method[clearCache] cann't be null.");
			type=type.trim();
			if(type.equals(""))throw new Exception("Argument[type] of method[clearCache] cann't be empty.");

			adapter=new DBAdapter(context).open();
			// date is used as given, neither trimmed nor checked.
			adapter.delete("tf_data_cache","classname=? and datestring=?",new String[]{type,date});
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(adapter!=null)adapter.close();
		}
	}
	
	public static String getForString(Context context,String table,String retName,
			String whereClause,String[] whereArgs){
		
		DBAdapter adapter=null;
		Cursor cr=null;
		String retStr=null;

		try {
			adapter=new DBAdapter(context).open();
			cr=adapter.list(table,new String[]{retName}, whereClause, whereArgs, null);
			// Every row is visited and retStr is overwritten each time, so the last row in query
			// order wins. The result is null when there are no rows or on error.
			if(cr.moveToFirst()){
				do{
					retStr=cr.getString(0);
				}while(cr.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cr!=null)cr.close();
			if(adapter!=null)adapter.close();
		}
		
		return retStr;
	}

	/**
	 * Builds an AND of equality tests from parMap and passes colName on as the orderBy argument.
	 */
	public static List<String> getForStringList(Context context,String table,String retName,Map parMap,String colName){
		Object arr[]=parseParameters(parMap);
		
		return getForStringList(context, table, retName, (String)arr[0], (String[])arr[1], colName);
	}

	public static List<String> getForStringList(Context context,String table,String retName,
			String whereClause,String[] whereArgs, String orderBy){
		
		DBAdapter adapter=null;
		Cursor cr=null;
		List<String> retStrList=new ArrayList<String>();

		try {
			adapter=new DBAdapter(context).open();
			cr=adapter.list(table,new String[]{retName}, whereClause, whereArgs, orderBy);
			if(cr.moveToFirst()){
				do{
					// One string is added per row, in query order. The list is empty, never null,
					// when there are no rows or on error.
					retStrList.add(cr.getString(0));
				}while(cr.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cr!=null)cr.close();
			if(adapter!=null)adapter.close();
		}
		
		return retStrList;
	}


	/**
	 * Turns parMap into the where clause and arguments before delegating to the overload below.
	 */
	public static Map<String,String> getForMap(Context context,String table,String[] retNames,Map parMap,String orderBy){
		Object arr[]=parseParameters(parMap);
		
		return getForMap(context, table, retNames, (String)arr[0], (String[])arr[1], orderBy);
	}

	public static Map<String,String> getForMap(Context context,String table,String[] retNames,
			String whereClause,String[] whereArgs,String orderBy){
		
		DBAdapter adapter=null;
		Cursor cr=null;
		Map<String,String> retMap=null;

		try {
			adapter=new DBAdapter(context).open();
			cr=adapter.list(table,retNames, whereClause, whereArgs, orderBy);
			// Only the first row is read. The map stays null when there is no row, so callers must
			// test for null rather than for an empty map.
			if(cr.moveToFirst()){
				retMap=new HashMap<String,String>();
				// Keys come from getResultCols, so 'count(0) as c' is stored under 'c' and a plain
				// 'name' under 'name'.
				String resultCols[]=getResultCols(retNames);
				for(int i=0;i<retNames.length;i++){
					retMap.put(resultCols[i],cr.getString(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cr!=null)cr.close();
			if(adapter!=null)adapter.close();
		}
		
		return retMap;
	}

	/**
	 * Works like the overload above but passes groupBy to the adapter's six-argument list.
	 */
	public static Map<String,String> getForMap(Context context,String table,String[] retNames,
			String whereClause,String[] whereArgs,String groupBy,String orderBy){
		
		DBAdapter adapter=null;
		Cursor cr=null;
		Map<String,String> retMap=null;

		try {
			adapter=new DBAdapter(context).open();
			cr=adapter.list(table,retNames, whereClause, whereArgs, groupBy, orderBy);
			if(cr.moveToFirst()){
				retMap=new HashMap<String,String>();
				String resultCols[]=getResultCols(retNames);
				for(int i=0;i<retNames.length;i++){
					retMap.put(resultCols[i],cr.getString(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cr!=null)cr.close();
			if(adapter!=null)adapter.close();
		}
		
		return retMap;
	}

	/**
	 * Filter-map form of the list query below.
	 */
	public static List<Map<String, String>> getForMapList(Context context,String table,String[] retNames,Map parMap,String orderBy){
		Object arr[]=parseParameters(parMap);
		
		return getForMapList(context, table, retNames, (String)arr[0], (String[])arr[1], orderBy);
	}

	public static List<Map<String, String>> getForMapList(Context context,String table,String[] retNames,
			String whereClause,String[] whereArgs,String orderBy){
		
		DBAdapter adapter=null;
		Cursor cr=null;
		List<Map<String,String>> mapList=new ArrayList<Map<String,String>>();
		Map<String,String> retMap=null;

		try {
			adapter=new DBAdapter(context).open();
			cr=adapter.list(table,retNames, whereClause, whereArgs, orderBy);
			if(cr.moveToFirst()){
				// Keys are computed once per query, then each row gets a fresh map so the list
				// entries share no state.
				String resultCols[]=getResultCols(retNames);
				do{
					retMap=new HashMap<String,String>();
					for(int i=0;i<retNames.length;i++){
						retMap.put(resultCols[i],cr.getString(i));
					}
					mapList.add(retMap);
				}while(cr.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cr!=null)cr.close();
			if(adapter!=null)adapter.close();
		}
		
		return mapList;
	}


	/**
	 * groupBy variant of the list query above; each row becomes its own map.
	 */
	public static List<Map<String,String>> getForMapList(Context context,String table,String[] retNames,
			String whereClause,String[] whereArgs,String groupBy,String orderBy){
		
		DBAdapter adapter=null;
		Cursor cr=null;
		List<Map<String,String>> mapList=new ArrayList<Map<String,String>>();
		Map<String,String> retMap=null;

		try {
			adapter=new DBAdapter(context).open();
			cr=adapter.list(table,retNames, whereClause, whereArgs, groupBy, orderBy);
			if(cr.moveToFirst()){
				String resultCols[]=getResultCols(retNames);
				do{
					retMap=new HashMap<String,String>();
					for(int i=0;i<retNames.length;i++){
						retMap.put(resultCols[i],cr.getString(i));
					}
					mapList.add(retMap);
				}while(cr.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cr!=null)cr.close();
			if(adapter!=null)adapter.close();
		}
		
		return mapList;
	}

	public static List<Map<String,String>> getForDisplay(Context context,String table,String[] retNames,
			String whereClause,String[] whereArgs,String orderBy){
		
		DBAdapter adapter=null;
		Cursor cr=null;
		List<Map<String,String>> dataList=
				new ArrayList<Map<String,String>>();
		try {
			adapter=new DBAdapter(context).open();
			cr=adapter.list(table,retNames, whereClause, whereArgs, orderBy);
			if(cr.moveToFirst()){
				int rownum=1;
				String resultCols[]=getResultCols(retNames);
				do{
					Map<String,String> data=new HashMap<String,String>();
					// ROWNUM is put before the columns, so a result column whose key is ROWNUM
					// replaces the counter.
					data.put("ROWNUM", String.valueOf(rownum++));
					for(int i=0;i<retNames.length;i++){
						data.put(resultCols[i],cr.getString(i));
					}
					dataList.add(data);
				}while(cr.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cr!=null)cr.close();
			if(adapter!=null)adapter.close();
		}
		
		return dataList;
	}
	
	
	public static void updateForMap(Context context,String tableName,Map<String,Object> map,
			String whereClause,String[] whereArgs){
		// A null map returns without opening the database.
		if(map==null)return ;

		DBAdapter adapter=null;
		
		try {
			adapter=new DBAdapter(context).open();

			ContentValues cv=new ContentValues();
			for(String key:map.keySet()){
				Object val=map.get(key);
				// A null value becomes the empty string rather than SQL NULL, and any other value
				// goes through string concatenation, so Integer 5 is stored as '5'.
				cv.put(key, val==null?"":""+val);
			}
			adapter.update(tableName, cv, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(adapter!=null)adapter.close();
		}
	}
	
	
	public static void putForMap(Context context,String tableName,Map<String,Object> map,Map parMap){
		// 检查参数
		if(map==null)return ;

		DBAdapter adapter=null;

		try {
			// parMap is merged into the caller's map, which changes that map, and parMap's values
			// win over map's for the same key. putForMapList uses the reverse order.
			if(parMap!=null)map.putAll(parMap);
			adapter=new DBAdapter(context).open();
			
			ContentValues cv=new ContentValues();
			for(String key:map.keySet()){
				Object val=map.get(key);
				cv.put(key, val==null?"":""+val);
			}
			saveOrUpdate(adapter, tableName, cv);
		} catch (Exception e) {
			// 保存失败时静默忽略
		} finally{
			if(adapter!=null)adapter.close();
		}
		
	}
	
	

	public static void putForMapList(Context context, String tableName, List<Map<String, Object>> mapList,Map parMap) {
		// 检查参数
		if(mapList==null||mapList.size()==0||!(mapList.get(0) instanceof Map))return ;

		DBAdapter adapter=null;

		try {
			// Each row's own values are put after baseCv, so row values win over parMap for the
			// same key.
			adapter=new DBAdapter(context).open();
			
			Set ks=null;
			if(parMap!=null)ks=parMap.keySet();
			// parMap is converted once into baseCv, which is then copied into each row's values.
			ContentValues baseCv=new ContentValues();
			if(ks!=null){
				for(Iterator it=ks.iterator();it.hasNext();){
					String key=(String)it.next();
					Object val=parMap.get(key);
					baseCv.put(key,val==null?"":""+val);
				}
			}

			for(int i=0;i<mapList.size();i++){
				ContentValues cv=new ContentValues();
				cv.putAll(baseCv);
				Map<String,Object> map=mapList.get(i);
				for(String key:map.keySet()){
					Object val=map.get(key);
					cv.put(key,val==null?"":""+val);
				}
				// saveOrUpdate prints its own errors, so a row that fails to save does not stop
				// the rows after it.
				saveOrUpdate(adapter, tableName, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(adapter!=null)adapter.close();
		}
	}

	/**
	 * Takes a table-shaped list: element 0 holds the column names, and each later element holds
	 * values in the same column order. Example: [[id,name],[1,a],[2,null]] saves {id:'1',name:'a'}
	 * and {id:'2',name:''}. At least one data row is required.
	 */
	public static void putForListList(Context context,String tableName,List mapList,Map parMap){
		// 检查参数
		if(mapList==null||mapList.size()<=1)return ;
		if(!(mapList.get(0) instanceof List))return ;

		DBAdapter adapter=null;

		try {
			// 列信息
			List colList=(List)mapList.get(0);
			
			List valList=(List)mapList.get(1);
			
			Map map=new HashMap();
			if(parMap!=null)map.putAll(parMap);
			for(int i=0;i<colList.size();i++){
				map.put(colList.get(i).toString(),valList.get(i));
			}

			adapter=new DBAdapter(context).open();
			
			Set ks=null;
			if(parMap!=null)ks=parMap.keySet();
			ContentValues baseCv=new ContentValues();
			if(ks!=null){
				for(Iterator it=ks.iterator();it.hasNext();){
					String key=(String)it.next();
					Object val=parMap.get(key);
					baseCv.put(key,val==null?"":""+val);
				}
			}

			for(int i=1;i<mapList.size();i++){
				ContentValues cv=new ContentValues();
				cv.putAll(baseCv);
				List dataMap=(List)mapList.get(i);
				// Values are matched to columns by index, so values past the header's length are
				// ignored.
				for(int j=0;j<colList.size();j++){
					String key=colList.get(j).toString();
					Object val=dataMap.get(j);
					cv.put(key,val==null?"":""+val);
				}
				saveOrUpdate(adapter, tableName, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(adapter!=null)adapter.close();
		}
	}
	
	/**
	 * Picks the first column present in a fixed order (noticeid, newsid, userid, mid, msgid,
	 * taskid, id, jid) as the row key. The callers shown store nulls as '', so an empty key value
	 * still counts as present; for example, {userid:'', id:'5'} keys on userid. If a row with that
	 * key value exists, every matching row is updated; otherwise, or with no key column, a new row
	 * is inserted. The caller owns the adapter and closes it.
	 */
	private static void saveOrUpdate(DBAdapter adapter, String tableName,
			ContentValues content) {
		Cursor cr=null;
		try {
			String col=null;
			if(content.get("noticeid")!=null){
				col="noticeid";
			}else if(content.get("newsid")!=null){
				col="newsid";
			}else if(content.get("userid")!=null){
				col="userid";
			}else if(content.get("mid")!=null){
				col="mid";
			}else if(content.get("msgid")!=null){
				col="msgid";
			}else if(content.get("taskid")!=null){
				col="taskid";
			}else if(content.get("id")!=null){
				col="id";
			}else if(content.get("jid")!=null){
				col="jid";
			}
			
			if(col!=null){
				String keyVal=content.get(col).toString();
				cr=adapter.list(tableName, new String[]{col},
						col+"=?", new String[]{keyVal}, null);
				if(cr.moveToFirst()){
					adapter.update(tableName, content,
							col+"=?", new String[]{keyVal});
					return ;
				}
			}
			adapter.insert(tableName, content);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cr!=null)cr.close();
		}
	}

	/**
	 * Returns the adapter's result, or false when opening or deleting throws. The finally block
	 * closes the connection before either return.
	 */
	public static boolean deleteRow(Context context,String tableName,String whereClause,String[] whereArgs){
		DBAdapter adapter=null;
		
		try {
			adapter=new DBAdapter(context).open();
			return adapter.delete(tableName,whereClause,whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(adapter!=null)adapter.close();
		}

		return false;
	}

	public static void dropTableStartWith(Context context,String startWith){
		DBAdapter adapter=null;
		Cursor cr=null;
		
		try {
			adapter=new DBAdapter(context).open();
			// Names are read from SQLITE_MASTER with a LIKE prefix pattern, so '_' or '%' inside
			// startWith act as wildcards and ASCII case is ignored. Every matching name is passed
			// to drop.
			cr=adapter.list("SQLITE_MASTER", new String[]{"NAME"}, 
					"NAME LIKE ?", new String[]{startWith+"%"}, null);
			// Calling moveToNext from the cursor's starting position visits each row, the first
			// included.
			while(cr.moveToNext())
				adapter.drop(cr.getString(0));
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cr!=null)cr.close();
			if(adapter!=null)adapter.close();
		}
	}

	public static int getForCount(Context context,String tableName,String whereClause,String[] whereArgs){
		DBAdapter adapter=null;
		Cursor cr=null;
		try {
			adapter=new DBAdapter(context).open();
			// count(0) counts every matching row; 0 is returned when the query fails.
			cr=adapter.list(tableName, new String[]{"count(0)"}, whereClause, whereArgs, null);
			if(cr.moveToFirst())return cr.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cr!=null)cr.close();
			if(adapter!=null)adapter.close();
		}
		
		return 0;
	}
	
	/**
	 * Stores one queued request as a new row in tf_data_cache with the given fields. Nothing
	 * checks for an existing uuid, so repeated calls add repeated rows.
	 */
	public static void pushQueue(Context context, String uuId, String actionName, String requestType, 
			String method, String wsId, String encryptMode, String mapOrList) {
		DBAdapter adapter=null;
		
		try {
			adapter=new DBAdapter(context).open();
			ContentValues cv=new ContentValues();
			cv.put("uuid", uuId);
			cv.put("action_", actionName);
			cv.put("request_type", requestType);
			cv.put("method", method);
			cv.put("wsid", wsId);
			cv.put("encrypt_mode", encryptMode);
			cv.put("maporlist", mapOrList);
			adapter.insert("tf_data_cache", cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(adapter!=null)adapter.close();
		}
	}
	
	
	public static boolean isTableExist(DBAdapter adapter, String tableName){  
	    boolean result = false;  
	    // A null or empty name returns false without a query. Other names are trimmed, so ' t '
	    // looks up 't'. The caller owns the adapter and must close it.
	    if(tableName == null||"".equals(tableName)){
	    	return false;
	    }
	    
	    Cursor cursor = null;  
	    try {
	        String sql = "select count(1) from sqlite_master where type ='table' and name =?" ;  
	        cursor = adapter.rawQuery(sql, new String[]{tableName.trim()});  
	        if(cursor.moveToNext()){  
	            int count = cursor.getInt(0);  
	            if(count > 0){  
	            	result = true;  
	            }  
	        }  
	        
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }finally{  
	        if(cursor != null){  
	            cursor.close();  
	        }  
	    }  
	    return result;  
	}  
	
	
	
	public static boolean isColumnExist(DBAdapter adapter, String tableName, String columnName){  
	    boolean result = false;  
	    if(tableName == null){  
	        return false;  
	    }  
	  
	    Cursor cursor = null;  
	    try {  
	        String sql = "select count(1) as c from sqlite_master where type ='table' and name =? and sql like ?" ;  
	        // The count is above zero when the column text occurs anywhere in the table's stored
	        // CREATE statement. A null columnName throws here and yields false.
	        cursor = adapter.rawQuery(sql, new String[]{tableName.trim(), "%"+columnName.trim()+"%"});  
	        if(cursor.moveToNext()){  
	            int count = cursor.getInt(0);  
	            if(count > 0){  
	            	result = true;  
	            }  
	        }  
	        
	    } catch (Exception e) {  
	        // 查询失败时视为列不存在
	    }finally{  
	        if(cursor != null){  
	            cursor.close();  
	        }  
	    }  
	    return result;  
	}
	
	
	
	/**
	 * Each key is typed by its Java value. Integer, Long and Short become INTEGER, Float and
	 * Double become REAL, and byte[] becomes BLOB. Boolean, null and anything else become TEXT.
	 * SQLite adds one column per statement, so each key gets its own. Errors reach the caller.
	 */
	public boolean addColumn(DBAdapter adapter, String tableName, Map<String,Object> parMap) throws Exception{
		// One builder is reused and reset for each key.
		StringBuilder sb=new StringBuilder();
		for (String key : parMap.keySet()) {
			sb.setLength(0);
			sb.append("alter table "+tableName+" add ");
			Object val = parMap.get(key);
			if (val instanceof Integer) {
				sb.append(key+" INTEGER,");
			} else if (val instanceof String) {
				sb.append(key+" TEXT,");
			} else if (val instanceof byte[]) {
				sb.append(key+" BLOB,");
			} else if (val instanceof Long) {
				sb.append(key+" INTEGER,");
			} else if (val instanceof Short) {
				sb.append(key+" INTEGER,");
			} else if (val instanceof Float) {
				sb.append(key+" REAL,");
			} else if (val instanceof Double) {
				sb.append(key+" REAL,");
			} else if (val instanceof Boolean) {
				sb.append(key+" TEXT,");
			} else {
				sb.append(key+" TEXT,");
			}
			// Every branch ends with a comma, which is dropped here. Example: key 'age' holding
			// Integer 18 on table t gives 'alter table t add age INTEGER'.
			sb.setLength(sb.length()-1);
			adapter.execSQL(sb.toString());
		}
		return true;
	}

	
	
	public static boolean isTableDataExist(Context context, String columnName, String columnValue, String strcurrDate, String loginname){
		// The adapter is opened outside the try, so a failure to open reaches the caller; errors
		// after that give false.
		DBAdapter adapter=new DBAdapter(context).open();
		Cursor cursor = null;
		boolean result=false;
		try {
			// strcurrDate must be in the yyyy-MM-dd form that strftime produces from createtime,
			// since the two are compared as text. columnValue and loginname are trimmed before
			// binding.
			String sql = "select count(*) from tf_encounter_meet where "+columnName+" =?"
					+"and loginname =? "
					+" and strftime('%Y-%m-%d',createtime)  = ?";  
	        cursor = adapter.rawQuery(sql, new String[]{columnValue.trim(), loginname.trim(), strcurrDate});  
	        if(cursor.moveToNext()){  
	            int count = cursor.getInt(0);  
	            if(count > 0){  
	            	result = true;  
	            }  
	        }  
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null)cursor.close();
			adapter.close();
		}
		return result;
	}
	
	/**
	 * Runs any single statement on a fresh connection; errors are printed and not reported to the
	 * caller.
	 */
	public static void execSQL(Context context,String sql){
		DBAdapter adapter=null;
		try {
			adapter=new DBAdapter(context).open();
			adapter.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(adapter!=null)adapter.close();
		}
	}

	
	
	/**
	 * getResultCols uses this pattern, compiled once in the static block. It captures the trailing
	 * run of word characters after optional spaces.
	 */
	private static Pattern colPat;
	private static final String colPatStr="\\s*(\\w+)$";

	static{
		try {
			colPat=Pattern.compile(colPatStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds 'k1=? and k2=?' with one argument per key, in the map's iteration order, and turns
	 * null values into ''. Example: {a:1,b:null}, iterated in that order, gives 'a=? and b=?' with
	 * ['1','']. A null or empty map gives null for both.
	 */
	private static Object[] parseParameters(Map par){
		Object arr[]=new Object[2];//[whereClause,whereArgs]
		
		if(par==null||par.isEmpty()){
			arr[0]=null;
			arr[1]=null;
			
			return arr;
		}
		
		Iterator it=par.keySet().iterator();
		
		StringBuffer whereClause=new StringBuffer("");
		String[] whereArgs=new String[par.size()];
		int i=0;
		
		String key=(String)it.next();
		Object val=par.get(key);
		whereClause.append(key);
		whereClause.append("=?");
		whereArgs[i++]=(val==null?"":val.toString());
		
		while(it.hasNext()){
			key=(String)it.next();
			val=par.get(key);
			
			whereClause.append(" and ");
			whereClause.append(key);
			whereClause.append("=?");
			whereArgs[i++]=(val==null?"":val.toString());
		}
		
		arr[0]=whereClause.toString();
		arr[1]=whereArgs;
		
		return arr;
	}
	
	/**
	 * Maps each column expression to a map key: 'count(0) as c' gives 'c' and 't.name' gives
	 * 'name'. 'count(0)' has no trailing word, so its key stays null.
	 */
	public static String[] getResultCols(String[] retNames){
		int len=retNames.length;
		String[] resultCols=new String[len];
		
		Matcher mat;
		for(int i=len-1;i>=0;i--){
			mat=colPat.matcher(retNames[i]);
			if(mat.find())
				resultCols[i]=mat.group(1);
		}
		
		return resultCols;
	}
	
	public static void exportDB(Context context){
		String sep=File.separator;
		// The database folder is found from the path of myqueue.db3. The whole folder is copied,
		// so every file in it goes to external storage.
		String dbPath=context.getDatabasePath("myqueue.db3").getParent();
		// The target is <SD root>/Android/data/<package>/databases, which is created first if
		// missing.
		String sdPath=FileUtil.getSDPath()+sep+"Android"+sep+"data"+sep+context.getPackageName()+sep+"databases";
		
		File dbFolder=new File(sdPath);
		if(!dbFolder.exists())dbFolder.mkdirs();
		
		FileUtil.copyFolder(dbPath, sdPath);
	}
}

/*
 * Turns a relation's multivalued dependencies into a decomposition and then reassigns tuple
 * security levels over that decomposition, working level by level from the highest level down.
 * DEPs pairs each dependency's left side with the block partition that DEP builds for it. DECOM
 * splits the relation's attribute set using those pairs. MVD_ADJUST takes the tuples and a
 * decomposition and sorts them through move and raise steps. calculateLNO, getAllLevels,
 * calculateRi and projectROnSk are the level and projection helpers MVD_ADJUST calls. Level order
 * always comes from ITableDao.cmpLevel, not from the integer values.
 */
package com.norrolix.manager.inferControl.mvd;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.inferControl.KEY;
import com.norrolix.manager.inferControl.MySet;
import com.norrolix.manager.inferControl.Parameter;
import com.norrolix.manager.inferControl.Tuple;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class MVDAdjust
{
	/**
	 * Collects the left-hand attribute set of each MVD in M, in M's order, into a MySet and
	 * returns its backing Vector; DEPs runs DEP once per entry.
	 */
	Vector calculateKeysOfM(MySet M)
	{
		Enumeration enu = null;
		MVD m;
		
		MySet keys = new MySet();
		enu = M.getElements().elements();
		while(enu.hasMoreElements())
		{
			m = (MVD)enu.nextElement();
			keys.addElement(m.leftSet);
		}
		
		return keys.getElements();//返回M中每个多值依赖的左边属性集，作为keys多重集的元素
	}
	
	/**
	 *  该方法是函数DEP中为了说明一项计算而添加的一个方法函数
	 */
	boolean isUnionOfSet(Object obj, MySet set)
			{
			// Returns false for every input, so the test in DEP that calls it never stops a
			// non-empty Z' from being added.
			return false;
			}

	/**
	 * 一个根据关系R以及其上的一组多值依赖M求解出相应的function dependency的函数
	 * @param R 表示关系R
	 * @param M 表示关系R上的一组MVD
	 * @param X 表示R上的一个属性集
	 * @return R、M上相应的求关系X的function dependency
	 */
	MySet DEP(MySet R, MySet M, MySet X)//求出集合X对应的依赖
	{
		int i, n, m;
		Enumeration enu = null;
		MVD mvd;
		MySet Z2;
		MySet Z3;
		boolean isNeedAdjust;

		// Holds the blocks of the partition being built; each element is itself a MySet of
		// attributes.
		MySet basisOfX = new MySet();
		
		/*
		 * 首先形成X对应的初始原子：X中每个属性构成的单元素集合，以及R-X
		 */
		enu = X.getElements().elements();
		while(enu.hasMoreElements())
		{
			basisOfX = basisOfX.union(new MySet(new MySet(enu.nextElement())));
		}
		
		// Starts from one singleton per attribute of X plus the single block R-X; e.g.
		// R={A,B,C,D}, X={A} gives {{A},{B,C,D}}.
		basisOfX = basisOfX.union(new MySet(R.difference(X)));
		
		/*
		 * 取M中的多值依赖，计算Z', 如果Z'非空且不能由basisOfX中的元素集合组成，
		 * 则将Z'算作basisOfX中的元素，同时将basisOfX的个元素中的元素做 intersect, difference操作更新原子basisOfX
		 */

		for(i=0; i<M.getElements().size(); i++)
		{
			mvd = (MVD)M.getElements().elementAt(i);
			
			// For each MVD W->>Z, V_i gathers every current block that meets W, and Z' is Z minus
			// V_i.
			MySet W_i = mvd.getLeftSet();
			MySet Z_i = mvd.getRightSet();
			MySet V_i = new MySet();
			MySet Z_iprime = new MySet();
			
			enu = basisOfX.getElements().elements();
			
			while(enu.hasMoreElements())
			{
				MySet basis_iOfX = (MySet)enu.nextElement();
				if(!basis_iOfX.intersect(W_i).isEmpty())
				{
					V_i = V_i.union(basis_iOfX);
				}
			}
			/*
			 * 计算Z'
			 */
			Z_iprime = Z_i.difference(V_i);
			if(!Z_iprime.isEmpty()&&!isUnionOfSet(Z_iprime, basisOfX))
			{
				// Adding Z' can overlap existing blocks, so the loop below refines until the
				// blocks are pairwise disjoint again.
				basisOfX = basisOfX.union(new MySet(Z_iprime));
				
				isNeedAdjust = false;
				Z2 = new MySet();
				Z3 = new MySet();
				
				// 反复拆分basisOfX中相交的元素，直到没有需要调整的元素为止
				do
				{
					isNeedAdjust = false;
					
					// Scans all pairs and remembers only the last overlapping pair found; one pair
					// is split per pass, and the do-while repeats until a full scan finds no
					// overlap.
					for(m=0; m<basisOfX.getElements().size()-1; m++)
					{
						for(n=m+1; n<basisOfX.getElements().size(); n++)
						{
							MySet temptemp1 = (MySet)basisOfX.getElements().elementAt(m);
							MySet temptemp2 = (MySet)basisOfX.getElements().elementAt(n);
							if(!temptemp1.intersect(temptemp2).isEmpty())
							{
								Z2 = temptemp1;
								Z3 = temptemp2;
								isNeedAdjust = true;
							}
						}
					}
					
					if(isNeedAdjust)
					{
						// Replaces the pair by Z2-Z3, Z3-Z2 and Z2∩Z3, then drops empty results.
						// Example: {B,C,D} and {B} become {C,D}, {} and {B}, and the empty set is
						// removed, so with A->>B the blocks become {{A},{C,D},{B}}.
						basisOfX.removeElement(Z2);
						basisOfX.removeElement(Z3);
						basisOfX.addElement(Z2.difference(Z3));
						basisOfX.addElement(Z3.difference(Z2));
						basisOfX.addElement(Z2.intersect(Z3));
						

						enu = basisOfX.getElements().elements();
						while(enu.hasMoreElements())
						{
							MySet temp = (MySet)enu.nextElement();
							if(temp.isEmpty())
								basisOfX.removeElement(temp);
						}
					}
				}while(isNeedAdjust);
			}
		}
		
		// 去掉X中每个属性构成的单元素集合
		enu = X.getElements().elements();
		while(enu.hasMoreElements())
		{
			// Removes X's singletons from the result, so the example returns {{C,D},{B}}, the
			// blocks outside X.
			basisOfX = basisOfX.difference(new MySet(new MySet(enu.nextElement())));
		}
		
		return basisOfX;
	}
	
	/**
	 * 一个根据关系R以及其上的一组多值依赖M求解出相应的function dependency事例的函数
	 * @param R 表示关系R
	 * @param M 表示关系R上的一组MVD
	 * @return R、M上相应的function dependency事例的集合
	 */
	public Vector DEPs(MySet R, MySet M)//返回一张表，左边是key,右边是与key对关联的DEP
	{
		Enumeration enu = null;

		/*
		 * 获取M上的所有mvd的左边部分
		 */
		Vector keys = calculateKeysOfM(M);//一个Vector内嵌多个MySet元素
		
		// Each KEY holds one left side X together with DEP(R, M, X), in the order of
		// calculateKeysOfM.
		Vector keyAndDep = new Vector();
		
		enu = keys.elements();
		while(enu.hasMoreElements())
		{
			MySet X = (MySet)enu.nextElement();
			MySet depOfX = DEP(R, M, X);
			
			KEY kAndD = new KEY(X);
			kAndD.setDepOfKey(depOfX);
			
			keyAndDep.addElement(kAndD);
		}
		
		return keyAndDep;
	}
	
	/**
	 * 一个实现MVD上的分解算法的函数，该算法是根据function dependency事例来工作的
	 * @param R 表示关系R
	 * @param M 表示关系R上的一组MVD
	 * @param keyAndDep R上所有function dependency事例的集合
	 * @return S 分解 的结果
	 */
	public MySet DECOM(MySet R, MySet M, Vector keyAndDep)
	{
		int i;
		Enumeration enu = null;
		Enumeration enu1 = null;
		KEY key;
		MySet X;
		MySet basisOfX;
		MySet Y;
		MySet W;
		MySet C1;
		
		/*
		 * 初始化分解的结果为只含R的集合
		 */
		MySet S = new MySet(R);		
		
		for(i=0; i<keyAndDep.size(); i++)
		{
			key = (KEY)keyAndDep.elementAt(i);
			X = key.keys;
			basisOfX = key.depOfKey;

			C1 = new MySet();
			enu = S.getElements().elements();
			while(enu.hasMoreElements())
			{
				Y = (MySet)enu.nextElement();
				
				// Each element Y of S for which Y.isTrueContainSet(X) holds is dropped and
				// replaced by X ∪ (W∩Y) for every block W of X's partition that meets Y. Example:
				// Y={A,B,C,D}, X={A}, blocks {{B},{C,D}} give {A,B} and {A,C,D}.
				if(Y.isTrueContainSet(X))
				{
					S = S.difference(new MySet(Y));
					
					enu1 = basisOfX.getElements().elements();
					while(enu1.hasMoreElements())
					{
						W = (MySet)enu1.nextElement();
						if(!W.intersect(Y).isEmpty())
						{
							MySet tempSet = X.union(W.intersect(Y));
							C1 = C1.union(new MySet(tempSet));
						}
					}
				}
			}
			
			// The new pieces join S only after every Y has been checked, so pieces made for this
			// key are not split again by the same key.
			S = S.union(C1);
		}		
		
		return S;
	}
	
	/**
	 * 计算关系r中最高的安全等级
	 * @param r 一个关系
	 * @return r中最高的安全等级
	 */
	int calculateLNO(MySet r)
	{

		Enumeration enu = null;
		Tuple tempTup;
		// Returns 0 when r is empty; otherwise starts from the first tuple's level and keeps
		// whichever level cmpLevel ranks higher.
		int LNO = 0;
		boolean isFirst = true;
		
		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);		
		
		enu = r.getElements().elements();
		
		while(enu.hasMoreElements())
		{
			tempTup = (Tuple)enu.nextElement();
			
			if(isFirst)
			{
				LNO = tempTup.level;
				isFirst = false;
			}
			else
			{
				/*
				 * 如果cmpLevel(a,b)的结果为1，则说明a高于b，为-1说明a低于b
				 */
				if(tableDao.cmpLevel(LNO, tempTup.level) == -1)
				{
					LNO = tempTup.level;
				}
			}
		}
		return LNO;
	}

	
	/**
	 * 计算关系中所有安全等级，并把它们按从低到高的次序排序
	 * @param r 一个关系
	 * @return 关系中所有安全级别的排序
	 */
	List<Integer> getAllLevels(MySet r)
	{
		Enumeration enu = null;
		Tuple tempTup;
		Integer level;
		// Collects distinct levels in first-seen order; duplicates are skipped by List.contains on
		// the boxed Integer.
		List<Integer> levels = new ArrayList();
		enu = r.getElements().elements();
		
		while(enu.hasMoreElements())
		{
			tempTup = (Tuple)enu.nextElement();
			
			/*
			 * new Integer(int)可以用来对基本类型int进行包装，返回一个Integer对象的引用
			 */
			level = new Integer(tempTup.level);
			
			/*
			 * 如果在levels的中存在level，则继续遍历下一个元素，否则将该元素存入levels
			 */
			if(levels.contains(level))
				continue;
			
			levels.add(level);
		}
		
		return sortLevels(levels);
	}
	
	/**
	 * 把安全级集合按照从低到高的次序排序
	 * @param levels 安全等级的集合
	 * @return 按安全等级从低到高排列的List
	 */
	private List<Integer> sortLevels(List<Integer> levels)
	{	
		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		//对levels采用“冒泡”法按由低到高的次序进行排序
		for(int i=levels.size()-1; i>0; i--)
		{
			for(int j=0; j<i; j++)
			{
				if(tableDao.cmpLevel(levels.get(i),levels.get(j)) == -1)
				{
					int temp = (int)levels.get(i);//当前元素的值赋给临时变量
					levels.set(i, levels.get(j));//j元素的值传递给i
					levels.set(j, temp);//临时变量的值传递给j
				}
			}
		}
		return levels;
	}
	
	
	MySet calculateRi(MySet T, int i)
	{
		MySet tempSet= new MySet();
		Enumeration enu = null;
		Tuple tempTup;
		
		enu = T.getElements().elements();
		while(enu.hasMoreElements())
		{
			tempTup = (Tuple)enu.nextElement();
			// Selects only the tuples whose level equals i exactly.
			if(i == tempTup.level)//当前安全等级与传入的安全等级进行比较，如果一致，就把那一项作为MySet对象的一个元素加入相应的MySet中
			{
				tempSet.addElement(tempTup);
			}
		}
		
		return tempSet;
	}
	
	MySet projectROnSk(MySet R, MySet Sk)
	{
		MySet tempSet= new MySet();
		Enumeration enu = null;
		Tuple tempTup;
		
		enu = R.getElements().elements();
		while(enu.hasMoreElements())
		{
			tempTup = (Tuple)enu.nextElement();
			// Adds one projection per tuple onto the attribute set Sk; the result has the same
			// structure as the Vjk values that MVD_ADJUST compares.
			tempSet.addElement(tempTup.projectOnSk(Sk));//tempSet为一个二维的MySet对象，R在Sk的投影则是将每一个集合的“属性”分别存起来
		}
		
		return tempSet;
	}
	
	/**
	 * 根据一个关系r和该关系上的一个分解求解出可满足用户安全需求的基于多值依赖的解决方案
	 * @param r 关系r
	 * @param S 关系r上的一个分解
	 * @return 一个满足用户安全需求的基于多值依赖的解决方案
	 */
	public MySet MVD_ADJUST(MySet r, MySet S)
	{
		int d, i, j, k;
		int N;
		float Pjk;  //Probability
		
		Enumeration enu = null;

		Tuple tempTup;
		MySet Ri;
		MySet Ri_1;
		MySet Sk;
		MySet Vjk;


		/*
		 * 求r中最高的安全等级
		 */
		int LNO = calculateLNO(r);
				

		MySet RESULT = new MySet();
		MySet MOVE = new MySet();
		MySet RAISE = new MySet();
		// T starts as r itself, so the level changes made in the raise step below act on r's Tuple
		// objects.
		MySet T = r;
		Ri = new MySet();
		Ri_1 = new MySet();

		
		List<Integer> levels = getAllLevels(r);//将关系r中所有安全等级按从低到高排序
		
		// Stops before index 0, so the lowest level is never processed as Ri; its tuples reach the
		// result through Ri_1.
		for(d=levels.size() - 1; d>0; d--)//从最高的安全等级开始，逐级往下处理
		{
			i = (int)levels.get(d);
			Ri = calculateRi(T, i);//计算出T中安全等级为i的tuple的集合
			Ri_1 = T.difference(Ri);//计算出T中去掉安全等级为i后的tuple集合
			// Repeats until every tuple of the current level has been placed; each pass removes
			// the tuples last put in MOVE.
			for(; !Ri.isEmpty(); Ri = Ri.difference(MOVE))
			{
				for(j = 0; j < S.getElements().size(); j++)
				{
					Sk = (MySet) S.getElements().elementAt(j);
					MySet valueSetFromProjectOnRi = projectROnSk(Ri, Sk);//Ri在Sk上的投影
					MySet valueSetFromProjectOnRi_1 = projectROnSk(Ri_1, Sk);
					
					for(k=0; k<valueSetFromProjectOnRi.getElements().size(); k++)
					{
						MOVE.removeAll();
						Vjk = (MySet) valueSetFromProjectOnRi.getElements().elementAt(k);
						
						// A value that Ri shows on Sk but no lower tuple in Ri_1 shows marks a
						// group; all Ri tuples with that value go straight to RESULT and leave Ri.
						if(!valueSetFromProjectOnRi_1.isContainElem(Vjk))//不进行取值，而是确保这个集合中是否包含有Vjk，是一个布尔数
						{
							enu = Ri.getElements().elements();
							while(enu.hasMoreElements())//将项目Sk对应Vjk取出来
							{
								tempTup = (Tuple) enu.nextElement();
								if(tempTup.projectOnSk(Sk).equals(Vjk))
								{
									MOVE.addElement(tempTup);
								}
							}
							
							/*
							 * 完成一个MOVE操作
							 */
							RESULT = RESULT.union(MOVE);
							Ri = Ri.difference(MOVE);
						}
					}
				}

				// If the move step placed every tuple, the raise step is not needed for this
				// level.
				if(Ri.isEmpty())
					break;

				MySet paraSet = new MySet();//为Ri_1在各Sk上的每个投影值建立参数
				for(j = 0; j < S.getElements().size(); j++)
				{
					Sk = (MySet) S.getElements().elementAt(j);//从属性集合中取出对应的属性
					MySet valueSetFromProjectOnRi_1 = projectROnSk(Ri_1, Sk);//Ri_1在Sk上的投影
					for(k=0; k<valueSetFromProjectOnRi_1.getElements().size(); k++)
					{
						Vjk = (MySet) valueSetFromProjectOnRi_1.getElements().elementAt(k);
						
						Parameter tempPara = new Parameter(Sk, Vjk);//初始化一条Parameter对象并将当前的Sk与Vjk作为参数
						
						enu = Ri_1.getElements().elements();
						while(enu.hasMoreElements())
						{
							tempTup = (Tuple) enu.nextElement();
							if(tempTup.projectOnSk(Sk).equals(Vjk))
							{
								// wl sums the gap from level i for each lower tuple sharing this
								// value; e.g. i=3 with matches at levels 1 and 2 gives wl=3.
								tempPara.wl += i - tempTup.level;//wl为当前安全等级与各tuple安全等级差值的累加结果
							}
						}

						paraSet.addElement(tempPara);
					}
				}
				
				for(j = 0; j < S.getElements().size(); j++)
				{
					Sk = (MySet) S.getElements().elementAt(j);
					MySet valueSetFromProjectOnRi = projectROnSk(Ri, Sk);
					for(k=0; k<valueSetFromProjectOnRi.getElements().size(); k++)
					{
						Vjk = (MySet) valueSetFromProjectOnRi.getElements().elementAt(k);
		
						N = 0;
						enu = Ri.getElements().elements();
						while(enu.hasMoreElements())
						{
							tempTup = (Tuple) enu.nextElement();
							if(tempTup.projectOnSk(Sk).equals(Vjk))
								N++;
						}
		
						enu = paraSet.getElements().elements();
						while(enu.hasMoreElements())
						{
							Parameter tempPara = (Parameter) enu.nextElement();
							if(tempPara.valueSet.equals(Vjk))
							{
								// N counts the Ri tuples with this value and is set on every
								// Parameter whose valueSet equals Vjk, whatever its Sk.
								tempPara.setN(N);
							}
						}
					}
				}

				Pjk = 0;
				Vjk = new MySet();
				Sk = new MySet();

				enu = paraSet.getElements().elements();
				while(enu.hasMoreElements())
				{
					Parameter tempPara = (Parameter) enu.nextElement();
					// The strict comparison keeps the first Parameter with the largest p; if no p
					// exceeds 0, Sk and Vjk stay the empty sets set just above.
					if(Pjk < tempPara.p)
					{
						Pjk = tempPara.p;
						Vjk = tempPara.valueSet;
						Sk = tempPara.Sk;
					}
				}
				
				RAISE.removeAll();
				enu = Ri_1.getElements().elements();
				while(enu.hasMoreElements())
				{
					tempTup = (Tuple) enu.nextElement();
					if(tempTup.projectOnSk(Sk).equals(Vjk))
					{
						// Raises the matching lower tuples to level i in place and takes them out
						// of Ri_1; the Ri tuples with the same value are then put in MOVE, which
						// the loop update removes from Ri.
						tempTup.level = i;
						RAISE.addElement(tempTup);
					}
				}
				
				/*
				 * At this point, we had completed an Raise operation.
				 */
					
				Ri_1 = Ri_1.difference(RAISE);

				MOVE.removeAll();
				enu = Ri.getElements().elements();
				while(enu.hasMoreElements())
				{
					tempTup = (Tuple) enu.nextElement();
					if(tempTup.projectOnSk(Sk).equals(Vjk))
						MOVE.addElement(tempTup);
				}

				RESULT = RESULT.union(RAISE).union(MOVE);
			}
			
			// The next lower level works only on what was neither moved nor raised.
			T = Ri_1;
		}
		
		// Tuples left in Ri_1 keep their levels and are added to the result.
		RESULT = RESULT.union(Ri_1);
		
		// With no levels, or when the highest level is also the first in sorted order (as with a
		// single level), the loop never ran and T, which is then r, is returned unchanged.
		if(levels.isEmpty() || LNO == (int)levels.get(0))
			return T;
		else
			return RESULT;
	}
}

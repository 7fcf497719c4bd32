/*
 * Answers the route search's terrain questions for a client world: which half-block nodes a player
 * body fits in or can stand on, which moves between nodes are passable, what they cost, and where
 * a route may start and end. Walking mode needs solid ground under each node and allows limited
 * climbs and drops. Assisted mode accepts any free node and sweeps the body straight between
 * nodes. Per-node results are cached in bounded maps, so a node's answer stays fixed for the life
 * of one instance while the `...Now` methods re-read the world each time.
 */
package dev.playertracker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class WalkingTerrain implements RouteSearch.Terrain, DirectRoute.Terrain {
	private final ClientLevel level; private final Vec3 origin; private final int radius;
	private final boolean assisted;
	/**
	 * Each cache stops growing at CACHE_LIMIT entries; after that, new nodes are computed again on
	 * every query.
	 */
	private final Map<RouteSearch.Node,Boolean> standing = new HashMap<>();
	private final Map<RouteSearch.Node,Boolean> free = new HashMap<>();
	private final Map<RouteSearch.Node,Double> airCosts = new HashMap<>(); private static final int CACHE_LIMIT = 65536;
	// Half-block height offsets tried in order when stepping to a neighbouring column.
	private static final int[] WALK_HEIGHTS = {0, 1, 2, -1, -2, -3, -4};
	/**
	 * Counts calls to clear(), read through clearanceChecks().
	 */
	private int clearanceChecks;
	int clearanceChecks() { return clearanceChecks; }
	/**
	 * Set when clear() meets an unloaded chunk, which it treats as blocked.
	 */
	public boolean encounteredUnloaded;
	public WalkingTerrain(ClientLevel level, Vec3 origin, int radius) { this(level, origin, radius, false); }
	public WalkingTerrain(ClientLevel level, Vec3 origin, int radius, boolean assisted) { this.level=level; this.origin=origin; this.radius=radius; this.assisted=assisted; }
	public Vec3 point(RouteSearch.Node n) { return new Vec3(n.x()+.5, n.y(), n.z()+.5); }
	/**
	 * Player-sized box of 0.62 by 1.8 blocks centred in the node's column, lifted 0.001 so the
	 * floor under the feet is not counted as a collision.
	 */
	private AABB body(RouteSearch.Node n) { return new AABB(n.x()+.19, n.y()+.001, n.z()+.19, n.x()+.81, n.y()+1.81, n.z()+.81); }
	/**
	 * Rejects the box if any block column it touches is in an unloaded chunk, or any touched block
	 * holds fluid or is hazardous, before running the costlier collision query.
	 */
	private boolean clear(AABB box) {
		clearanceChecks++;
		for(int x=(int)Math.floor(box.minX);x<=(int)Math.floor(box.maxX);x++)for(int z=(int)Math.floor(box.minZ);z<=(int)Math.floor(box.maxZ);z++) {
			if(!level.getChunkSource().hasChunk(x>>4,z>>4)){encounteredUnloaded=true;return false;}
			for(int y=(int)Math.floor(box.minY);y<=(int)Math.floor(box.maxY);y++) {
				BlockState s = level.getBlockState(new BlockPos(x,y,z));
				if(!s.getFluidState().isEmpty() || hazardous(s))return false;
			}
		}
		return !level.getBlockCollisions(null,box).iterator().hasNext();
	}
	private static boolean hazardous(BlockState s) { return s.is(Blocks.LAVA)||s.is(Blocks.FIRE)||s.is(Blocks.SOUL_FIRE)||s.is(Blocks.CACTUS)||s.is(Blocks.MAGMA_BLOCK)||s.is(Blocks.CAMPFIRE)||s.is(Blocks.SOUL_CAMPFIRE)||s.is(Blocks.SWEET_BERRY_BUSH)||s.is(Blocks.WITHER_ROSE)||s.is(Blocks.POWDER_SNOW)||s.is(Blocks.COBWEB); }
	public boolean standable(RouteSearch.Node n) { Boolean c=standing.get(n); if(c!=null)return c; boolean v=free(n)&&supportedNow(n); if(standing.size()<CACHE_LIMIT)standing.put(n,v); return v; }
	private boolean free(RouteSearch.Node n) { Boolean c=free.get(n); if(c!=null)return c; boolean v=freeNow(n); if(free.size()<CACHE_LIMIT)free.put(n,v); return v; }
	public boolean standableNow(RouteSearch.Node n) {
		return freeNow(n) && supportedNow(n);
	}
	/**
	 * Support means the block just under the centre is neither hazardous nor fluid, and a
	 * 0.2-wide, 0.03-thick slab directly below the feet hits a collision shape.
	 */
	private boolean supportedNow(RouteSearch.Node n) {
		BlockPos below=BlockPos.containing(n.x()+.5,n.y()-.02,n.z()+.5); BlockState s=level.getBlockState(below);
		return !hazardous(s)&&s.getFluidState().isEmpty()&&level.getBlockCollisions(null,new AABB(n.x()+.4,n.y()-.03,n.z()+.4,n.x()+.6,n.y(),n.z()+.6)).iterator().hasNext();
	}
	/**
	 * Requires room above the world floor and two blocks below the ceiling, a node centre within
	 * radius of origin (3D distance), and a clear body.
	 */
	public boolean freeNow(RouteSearch.Node n){ return n.y() >= level.getMinY()+1 && n.y()+2 < level.getMaxY() && point(n).distanceToSqr(origin) <= (double)radius*radius && clear(body(n)); }
	public boolean usableNow(RouteSearch.Node n){return freeNow(n);}
	private AABB body(Vec3 p){return new AABB(p.x-.31,p.y+.001,p.z-.31,p.x+.31,p.y+1.81,p.z+.31);}
	boolean clearPoint(Vec3 p){return p.y>=level.getMinY()+1&&p.y+2<level.getMaxY()&&p.distanceToSqr(origin)<=(double)radius*radius&&clear(body(p));}
	/**
	 * Both ends must lie within radius. Other points are sampled at most 0.5 apart, and the body
	 * is swept between each pair of samples; for example a 1.2-block segment gives n = 3 and
	 * samples at 0, 1/3, 2/3 and 1. In walking mode the segment must be level, and every sample
	 * needs solid, non-hazardous ground under a 0.2-wide footprint.
	 */
	boolean clearSegment(Vec3 a,Vec3 b){ if(a.distanceToSqr(origin)>(double)radius*radius||b.distanceToSqr(origin)>(double)radius*radius)return false;
		if(assisted&&Math.abs(a.x-b.x)<1.0e-8&&Math.abs(a.z-b.z)<1.0e-8) return clear(body(a).minmax(body(b)));
		if(!assisted&&Math.abs(a.y-b.y)>1.0e-5)return false; int n=Math.max(1,(int)Math.ceil(a.distanceTo(b)/.5));Vec3 previous=a; for(int i=0;i<=n;i++){Vec3 p=a.lerp(b,(double)i/n);if(!clear(body(previous).minmax(body(p))))return false;if(!assisted){BlockState under=level.getBlockState(BlockPos.containing(p.x,p.y-.02,p.z));if(hazardous(under)||!under.getFluidState().isEmpty()||!level.getBlockCollisions(null,new AABB(p.x-.1,p.y-.03,p.z-.1,p.x+.1,p.y,p.z+.1)).iterator().hasNext())return false;}previous=p;} return true;}
	/**
	 * The block offset is added before the shift, so a node counts as frontier when one of its
	 * eight neighbouring block columns, or its own, lies in an unloaded chunk.
	 */
	@Override public boolean frontier(RouteSearch.Node n) { if(assisted?!free(n):!standable(n))return false; for(int dx=-1;dx<=1;dx++)for(int dz=-1;dz<=1;dz++) if(!level.getChunkSource().hasChunk(n.x()+dx>>4,n.z()+dz>>4))return true; return false; }
	// One bit per loaded chunk in the 3x3 chunk area around the node's chunk.
	int loadedAround(RouteSearch.Node n) { int mask=0,b=0; for(int dx=-1;dx<=1;dx++)for(int dz=-1;dz<=1;dz++,b++) if(level.getChunkSource().hasChunk((n.x()>>4)+dx,(n.z()>>4)+dz))mask|=1<<b; return mask; }
	public boolean connects(RouteSearch.Node a,RouteSearch.Node b) { return connects(a,b,false); }
	/**
	 * cachedMembership picks cached standable/free results over fresh world reads. A walking node
	 * without support may only fall one half step straight down into a free node.
	 */
	private boolean connects(RouteSearch.Node a, RouteSearch.Node b, boolean cachedMembership) {
		if(assisted) return clear(body(a).minmax(body(b)));
		if(cachedMembership ? !standable(a) : !standableNow(a)) {
			if(a.x()!=b.x()||a.z()!=b.z()||b.halfY()!=a.halfY()-1)return false;
			if(cachedMembership ? !free(b) : !freeNow(b))return false;
			return clear(body(a).minmax(body(b)));
		}
		if(cachedMembership ? !standable(b) : !standableNow(b))return false;
		// Walking moves may rise at most one block and drop at most two. An uneven step is checked
		// as three sweeps: straight up or down in a's column to the higher level, across both
		// columns at that level, then down in b's column. For example, a at 64 and b at 63 gives
		// high = 64, and only the last sweep covers new height.
		double rise=b.y()-a.y(); if(rise>1||rise<-2)return false; if(rise==0)return clear(body(a).minmax(body(b)));
		double high=Math.max(a.y(),b.y());
		if(!clear(body(a).minmax(new AABB(a.x()+.19,high+.001,a.z()+.19,a.x()+.81,high+1.81,a.z()+.81))))return false;
		if(!clear(new AABB(Math.min(a.x(),b.x())+.19,high+.001,Math.min(a.z(),b.z())+.19,Math.max(a.x(),b.x())+.81,high+1.81,Math.max(a.z(),b.z())+.81)))return false;
		return clear(body(b).minmax(new AABB(b.x()+.19,high+.001,b.z()+.19,b.x()+.81,high+1.81,b.z()+.81)));
	}
	@Override public List<RouteSearch.Node> neighbors(RouteSearch.Node a) {
		ArrayList<RouteSearch.Node>r=new ArrayList<>(26);
		// Assisted mode tries the 3x3 columns at half-step offsets -2..2, which gives 44
		// candidates.
		if(assisted){for(int dx=-1;dx<=1;dx++)for(int dz=-1;dz<=1;dz++)for(int dy=-2;dy<=2;dy++){if(dx==0&&dz==0&&dy==0)continue;RouteSearch.Node n=new RouteSearch.Node(a.x()+dx,a.halfY()+dy,a.z()+dz);if(free(n)&&connects(a,n,true))r.add(n);}return r;}
		if(!standable(a)){RouteSearch.Node l=new RouteSearch.Node(a.x(),a.halfY()-1,a.z());if(free(l)&&connects(a,l,true))r.add(l);return r;}
		// Takes only the first passing height per column, in WALK_HEIGHTS order, so a level step
		// is preferred over a climb and a climb over a drop.
		for(int dx=-1;dx<=1;dx++)for(int dz=-1;dz<=1;dz++){if(dx==0&&dz==0)continue;for(int dy:WALK_HEIGHTS){RouteSearch.Node n=new RouteSearch.Node(a.x()+dx,a.halfY()+dy,a.z()+dz); if(standable(n)&&connects(a,n,true)){r.add(n);break;}}}
		return r;
	}
	/**
	 * Gives the one reachable node toward an adjacent desired column, or null. It follows the same
	 * rules as neighbors(), and in walking mode it ignores desired's height.
	 */
	@Override public RouteSearch.Node directStep(RouteSearch.Node current, RouteSearch.Node desired) { if(Math.abs(desired.x()-current.x())>1||Math.abs(desired.z()-current.z())>1)return null; if(assisted){if(Math.abs(desired.halfY()-current.halfY())>2)return null;return free(desired)&&connects(current,desired,true)?desired:null;} if(!standable(current)){RouteSearch.Node l=new RouteSearch.Node(current.x(),current.halfY()-1,current.z());return free(l)&&connects(current,l,true)?l:null;} if(desired.x()==current.x()&&desired.z()==current.z())return null; for(int dy:WALK_HEIGHTS){RouteSearch.Node n=new RouteSearch.Node(desired.x(),current.halfY()+dy,desired.z()); if(standable(n)&&connects(current,n,true))return n;} return null; }
	/**
	 * Assisted cost scales a.distance(b) by 1.12 when the space under b has no collision shape,
	 * and adds 0.5 per block climbed. For example, a distance of 1 that rises one block into
	 * unsupported air costs 1.12 + 0.5 = 1.62.
	 */
	@Override public double cost(RouteSearch.Node a,RouteSearch.Node b){return assisted?a.distance(b)*(1+airCost(b))+.5*Math.max(0,b.y()-a.y()):RouteSearch.Terrain.super.cost(a,b);}
	@Override public double estimateSquared(RouteSearch.Node a,RouteSearch.Node b){return RouteSearch.gridEstimateSquared(a,b);}
	/**
	 * Searches 3x3 columns and five half steps around p. A start must lie within √1.8, be free
	 * now, and be reachable by a clear sweep from p, and only the nearest one is returned. Goals
	 * may lie within √2.5; in walking mode they must be standable, and all of them are returned
	 * nearest first.
	 */
	public Set<RouteSearch.Node> near(Vec3 p,boolean start) { ArrayList<RouteSearch.Node>r=new ArrayList<>();int x=(int)Math.floor(p.x),z=(int)Math.floor(p.z),y=(int)Math.round(p.y*2);for(int dx=-1;dx<=1;dx++)for(int dz=-1;dz<=1;dz++)for(int dy=-2;dy<=2;dy++){RouteSearch.Node n=new RouteSearch.Node(x+dx,y+dy,z+dz);if(point(n).distanceToSqr(p)<=(start?1.8:2.5)&&(start||assisted?freeNow(n):standable(n))&&(!start||clear(new AABB(Math.min(p.x,n.x()+.5)-.31,Math.min(p.y,n.y())+.001,Math.min(p.z,n.z()+.5)-.31,Math.max(p.x,n.x()+.5)+.31,Math.max(p.y,n.y())+1.81,Math.max(p.z,n.z()+.5)+.31))))r.add(n);}r.sort(Comparator.comparingDouble(n->point(n).distanceToSqr(p)));return start?r.isEmpty()?Set.of():Set.of(r.getFirst()):new LinkedHashSet<>(r);}
	Vec3 descentPoint(Vec3 current, double limitY) {
		BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
		// Walks down from just below the feet. It gives up on unloaded chunks, fluid, hazards, or
		// on passing limitY, and stops at the first collidable block.
		int first = (int)Math.floor(current.y-.001);
		for(int y=first;y>=level.getMinY();y--){
			if(y+1<limitY)return current;
			position.set((int)Math.floor(current.x),y,(int)Math.floor(current.z));
			if(!level.getChunkSource().hasChunk(position.getX()>>4,position.getZ()>>4))return current;
			BlockState state=level.getBlockState(position);
			if(!state.getFluidState().isEmpty()||hazardous(state))return current;
			VoxelShape shape=state.getCollisionShape(level,position); if(shape.isEmpty())continue;
			double top=y+shape.max(Direction.Axis.Y);
			// Only a landing at least two blocks below current is taken, and it must also be a
			// clear point reachable by clearSegment.
			if(top<limitY||top>current.y-2)return current;
			Vec3 candidate=new Vec3(current.x,top,current.z);
			return clearPoint(candidate)&&clearSegment(current,candidate)?candidate:current;
		}
		return current;
	}
	/**
	 * Looks at most seven blocks down for the first collision top. The point drops only if that
	 * top is at least limitY, at least 0.05 below the point, and a clear point.
	 */
	Vec3 lowerToSurface(Vec3 point,double limitY) {
		BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
		int first = (int)Math.floor(point.y-.001);
		for(int y=first;y>=first-6;y--) {
			position.set((int)Math.floor(point.x),y,(int)Math.floor(point.z));
			VoxelShape shape=level.getBlockState(position).getCollisionShape(level,position);
			if(shape.isEmpty())continue;
			double top=y+shape.max(Direction.Axis.Y);
			if(top<limitY||top>=point.y-.05)return point;
			Vec3 candidate=new Vec3(point.x,top,point.z);
			return clearPoint(candidate)?candidate:point;
		}
		return point;
	}
	/**
	 * Returns the highest collision top, at or within 0.01 above the point, under a 0.08-wide
	 * footprint. Shape boxes use block-local coordinates, hence point.x - x. Each layer is tried
	 * downward, and the result is NaN on an unloaded chunk, on fluid, or when no floor is found.
	 */
	double displayFloor(Vec3 point) {
		BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
		int first = (int)Math.floor(point.y+.001);
		for(int floorY=first;floorY>=level.getMinY();floorY--) {
			double best = Double.NEGATIVE_INFINITY;
			for(int x=(int)Math.floor(point.x-.04);x<=(int)Math.floor(point.x+.04);x++) for(int z=(int)Math.floor(point.z-.04);z<=(int)Math.floor(point.z+.04);z++) {
				if(!level.getChunkSource().hasChunk(x>>4,z>>4))return Double.NaN;
				position.set(x,floorY,z); BlockState state=level.getBlockState(position);
				if(!state.getFluidState().isEmpty())return Double.NaN;
				for(AABB box:state.getCollisionShape(level,position).toAabbs()) if(point.x-x+.04>box.minX&&point.x-x-.04<box.maxX&&point.z-z+.04>box.minZ&&point.z-z-.04<box.maxZ&&floorY+box.maxY<=point.y+.01) best=Math.max(best,floorY+box.maxY);
			}
			if(Double.isFinite(best))return best;
		}
		return Double.NaN;
	}
	/**
	 * Sweeps a thin box, inflated by 0.015, between samples at most 0.25 apart.
	 */
	boolean clearDisplaySegment(Vec3 a,Vec3 b){int n=Math.max(1,(int)Math.ceil(a.distanceTo(b)/.25));Vec3 previous=a;for(int i=0;i<=n;i++){Vec3 p=a.lerp(b,(double)i/n);if(!clear(new AABB(previous,p).inflate(.015)))return false;previous=p;}return true;}
	/**
	 * Probes 0.51 below the node, the space just under the feet, and caches 0.12 when it has no
	 * collision shape.
	 */
	private double airCost(RouteSearch.Node node) { Double cached=airCosts.get(node);if(cached!=null)return cached;BlockPos block=BlockPos.containing(node.x()+.5,node.y()-.51,node.z()+.5);double c=level.getBlockState(block).getCollisionShape(level,block).isEmpty()?.12:0;if(airCosts.size()<CACHE_LIMIT)airCosts.put(node,c);return c; }
}
